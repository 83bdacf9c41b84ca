/*
 * Converts a RegistrationForm plus a parking service id into the TRegistrationRequest transport
 * object that is sent as JSON when registering.
 */
package no.evralia.parko.facade.account;

import android.text.TextUtils;

import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.transport.TRegistrationRequest;

public class RegistrationFormMarshaller {

    /**
     * The service id is mandatory and is checked before the form is read. Every form field that is
     * null or empty becomes null rather than "", so a blank input is sent as absent. For example,
     * a zip of "" becomes null, while "0150" is copied unchanged.
     */
    public static TRegistrationRequest toTransport(String parkingServiceId, RegistrationForm form) {
        if (TextUtils.isEmpty(parkingServiceId)) {
            throw new IllegalArgumentException("Can't register without service.");
        }
        TRegistrationRequest tRequest = new TRegistrationRequest();
        tRequest.parkingServiceId = parkingServiceId;
        tRequest.name = TextUtils.isEmpty(form.getName()) ? null : form.getName();
        tRequest.streetAddress = TextUtils.isEmpty(form.getStreetAddress()) ? null : form.getStreetAddress();
        tRequest.zip = TextUtils.isEmpty(form.getZip()) ? null : form.getZip();
        tRequest.city = TextUtils.isEmpty(form.getCity()) ? null : form.getCity();
        tRequest.email = TextUtils.isEmpty(form.getEmail()) ? null : form.getEmail();
        tRequest.regNo = TextUtils.isEmpty(form.getRegNo()) ? null : form.getRegNo();
        return tRequest;
    }

}
