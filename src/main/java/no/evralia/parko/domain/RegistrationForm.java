/*
 * Holds a user's registration details, which only the nested builder writes. The builder passes
 * name, street address and city through FieldValidator.singleWhitespaceOnly and the registration
 * number through LicencePlateFormatter.normalize. It stores zip and email exactly as given. build
 * checks each field against the matching required flag of the ClientServiceRegistration passed to
 * the builder.
 */
package no.evralia.parko.domain;

import android.text.TextUtils;

import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.utils.FieldValidator;
import no.evralia.parko.utils.LicencePlateFormatter;

public class RegistrationForm {
    protected String name;
    protected String streetAddress;
    protected String zip;
    protected String city;
    protected String email;
    protected String regNo;

    public String getName() {
        return name;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getRegNo() {
        return regNo;
    }

    public static class RegistrationFormBuilder {
        private final ClientServiceRegistration registrationService;
        /**
         * One form per builder, and build returns that same object, so setter calls after build
         * change a form already returned.
         */
        private RegistrationForm form;

        public RegistrationFormBuilder(ClientServiceRegistration registrationService) {
            this.registrationService = registrationService;
            this.form = new RegistrationForm();
        }

        public RegistrationFormBuilder setName(String name) {
            form.name = FieldValidator.singleWhitespaceOnly(name);
            return this;
        }

        public RegistrationFormBuilder setStreetAddress(String streetAddress) {
            form.streetAddress = FieldValidator.singleWhitespaceOnly(streetAddress);
            return this;
        }

        public RegistrationFormBuilder setZipCode(String zip) {
            form.zip = zip;
            return this;
        }

        public RegistrationFormBuilder setCity(String city) {
            form.city = FieldValidator.singleWhitespaceOnly(city);
            return this;
        }

        public RegistrationFormBuilder setEmail(String email) {
            form.email = email;
            return this;
        }

        public RegistrationFormBuilder setRegNumber(String regNumber) {
            form.regNo = LicencePlateFormatter.normalize(regNumber);
            return this;
        }

        public RegistrationForm build() {
            // The exception does not say which field is missing.
            if (missingRequiredField()) {
                throw new IllegalArgumentException("Missing one or more required fields!");
            }
            return form;
        }

        private boolean missingRequiredField() {
            // A field counts as missing when it is null or empty; an empty field passes if its
            // flag is off. For example, with emailRequired set and setEmail never called, email
            // stays null and build throws.
            return ((TextUtils.isEmpty(form.name) && registrationService.nameRequired)
                    || (TextUtils.isEmpty(form.streetAddress) && registrationService.streetAddressRequired)
                    || (TextUtils.isEmpty(form.zip) && registrationService.zipRequired)
                    || (TextUtils.isEmpty(form.city) && registrationService.cityRequired)
                    || (TextUtils.isEmpty(form.email) && registrationService.emailRequired)
                    || (TextUtils.isEmpty(form.regNo) && registrationService.regNoRequired));
        }
    }
}
