/*
 * Collects a user's registration details for one parking service and sends them to the server. The
 * stored registration definition decides which fields are required. Labels of the other fields get
 * an optional postfix, and their validators accept empty input. Submitting, from the button or
 * from Enter or D-pad center in the reg number field, runs validateForm first. If the form passes,
 * RegistrationTask sends the built form in the background while the form is hidden behind a
 * progress dialog, and success opens AuthActivity and finishes this activity. When no field is
 * required, onResume submits the empty form without waiting for input.
 */
package no.evralia.parko.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.R;
import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.utils.FieldValidator;
import no.evralia.parko.utils.InputTextWatcher;
import no.evralia.parko.views.ParkoAlertDialog;
import no.evralia.parko.views.ParkoProgressDialog;

public class RegistrationActivity extends ActionBarActivity implements InputTextWatcher.InputTextWatcherCallback {
    /**
     * Key for the service id extra, written by createLaunchIntent and read by setParkingService.
     */
    private static final String EXTRA_PARKING_SERVICE_ID = "EXTRA_PARKING_SERVICE_ID";

    private EditText fullName;
    private EditText streetAddress;
    private EditText zipCode;
    private EditText city;
    private EditText email;
    private EditText regNumber;

    private TextView fullNameLabel;
    private TextView streetAddressLabel;
    private TextView zipCodeLabel;
    private TextView cityLabel;
    private TextView emailLabel;
    private TextView regNumberLabel;

    private ScrollView registrationFormContainer;

    /**
     * Stays null when the activity is launched without the extra. That case shows the blocking
     * error dialog and stops onResume from submitting.
     */
    private String parkingServiceId;

    /**
     * Loaded once in onCreate. Its required flags drive both the labels and the validators.
     */
    private ClientServiceRegistration regDef;

    private RegistrationTask registrationTask;

    private ParkoProgressDialog progressDialog;

    /**
     * Built once in onCreate and shown again each time validation fails.
     */
    private ParkoAlertDialog invalidFormDialog;

    private ParkoErrorHandler errorHandler;

    /**
     * A null id leaves the extra out, and the activity then shows its no-service dialog.
     */
    public static Intent createLaunchIntent(Context context, String parkingServiceId) {
        Intent intent = new Intent(context, RegistrationActivity.class);
        if (parkingServiceId != null) {
            intent.putExtra(EXTRA_PARKING_SERVICE_ID, parkingServiceId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureActionBar();
        // Loaded before setLabels, which reads the definition's required flags.
        setRegistrationDefinition();
        setContentView(R.layout.registration);
        bindFormViews();
        setLabels();
        setInputListeners();
        errorHandler = new ParkoErrorHandler(this);
        setParkingService();
        setSubmitActions();
        setInvalidFormDialog();
    }

    private void configureActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setTitle(getString(R.string.actionbar_title_registration));
        bar.setIcon(getResources().getDrawable(R.drawable.ic_branded_header_logo));
    }

    private void setRegistrationDefinition() {
        regDef = ServiceDefinitionsStore.getRegistrationService(this);
    }

    private void bindFormViews() {
        registrationFormContainer = (ScrollView) findViewById(R.id.registration_form_container);
        fullNameLabel = (TextView) findViewById(R.id.registration_name_label);
        streetAddressLabel = (TextView) findViewById(R.id.registration_address_label);
        zipCodeLabel = (TextView) findViewById(R.id.registration_zip_label);
        cityLabel = (TextView) findViewById(R.id.registration_city_label);
        emailLabel = (TextView) findViewById(R.id.registration_email_label);
        regNumberLabel = (TextView) findViewById(R.id.registration_regno_label);
        fullName = (EditText) findViewById(R.id.registration_name_field);
        streetAddress = (EditText) findViewById(R.id.registration_address_field);
        zipCode = (EditText) findViewById(R.id.registration_zip_field);
        city = (EditText) findViewById(R.id.registration_city_field);
        email = (EditText) findViewById(R.id.registration_email_field);
        regNumber = (EditText) findViewById(R.id.registration_regno_field);
    }

    private void setLabels() {
        String optional = getString(R.string.registration_form_label_postfix_optional);
        setLabel(fullNameLabel, R.string.registration_form_label_name, regDef.nameRequired, optional);
        setLabel(streetAddressLabel, R.string.registration_form_label_address, regDef.streetAddressRequired, optional);
        setLabel(zipCodeLabel, R.string.registration_form_label_zipcode, regDef.zipRequired, optional);
        setLabel(cityLabel, R.string.registration_form_label_city, regDef.cityRequired, optional);
        setLabel(emailLabel, R.string.registration_form_label_email, regDef.emailRequired, optional);
        setLabel(regNumberLabel, R.string.registration_form_label_regnumber, regDef.regNoRequired, optional);
    }

    private void setLabel(TextView textView, int labelResource, boolean isRequired, String optionalLabel) {
        // Required fields get an empty postfix, while optional ones get the optional postfix text,
        // which is formatted into the label string.
        String labelPostfix = isRequired ? "" : optionalLabel;
        textView.setText(getString(labelResource, labelPostfix));
    }

    /**
     * Each watcher is paired with its field's label. When the text changes, afterTextChanged
     * resets that label's colour, which clears the red set by setErrorState.
     */
    private void setInputListeners() {
        fullName.addTextChangedListener(new InputTextWatcher(fullNameLabel, this));
        streetAddress.addTextChangedListener(new InputTextWatcher(streetAddressLabel, this));
        zipCode.addTextChangedListener(new InputTextWatcher(zipCodeLabel, this));
        city.addTextChangedListener(new InputTextWatcher(cityLabel, this));
        email.addTextChangedListener(new InputTextWatcher(emailLabel, this));
        regNumber.addTextChangedListener(new InputTextWatcher(regNumberLabel, this));
    }

    private void setParkingService() {
        Intent hostIntent = getIntent();
        if (hostIntent != null && hostIntent.hasExtra(EXTRA_PARKING_SERVICE_ID)) {
            parkingServiceId = hostIntent.getStringExtra(EXTRA_PARKING_SERVICE_ID);
        }

        // Without a service id, registration cannot proceed. The dialog is not cancelable, so the
        // form stays out of reach and only its OK button, which finishes the activity, closes it.
        if (parkingServiceId == null) {
            ParkoAlertDialog noServiceDialog = DialogFactory.createErrorDialog(this,
                    getString(R.string.registration_no_service), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            noServiceDialog.setCancelable(false);
            noServiceDialog.show();
        }
    }

    private void setSubmitActions() {
        setSubmitOnActionDone();
        setSubmitButton();
    }

    private void setSubmitOnActionDone() {
        regNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press submits once rather than on both down and
                // up. Returning true consumes Enter and D-pad center, while other keys return
                // false and behave as normal.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            registerWithCurrentForm();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void setSubmitButton() {
        Button submit = (Button) findViewById(R.id.registration_button_send);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerWithCurrentForm();
            }
        });
    }

    private void setInvalidFormDialog() {
        invalidFormDialog = DialogFactory.createErrorDialog(this,
                getString(R.string.registration_invalid_form), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateFormLayoutForErrors();
                    }

                    // The checks run from name to reg number, and each failing field requests
                    // focus, so the last failing field ends up with focus. For example, with an
                    // invalid name and zip code, both labels turn red and the zip field is
                    // focused.
                    private void updateFormLayoutForErrors() {
                        if (!validateFullName()) {
                            setErrorState(fullNameLabel, fullName);
                        }
                        if (!validateStreetAddress()) {
                            setErrorState(streetAddressLabel, streetAddress);
                        }
                        if (!validateZipCode()) {
                            setErrorState(zipCodeLabel, zipCode);
                        }
                        if (!validateCity()) {
                            setErrorState(cityLabel, city);
                        }
                        if (!validateEmail()) {
                            setErrorState(emailLabel, email);
                        }
                        if (!validateRegNumber()) {
                            setErrorState(regNumberLabel, regNumber);
                        }
                    }

                    private void setErrorState(TextView label, EditText field) {
                        label.setTextColor(getResources().getColor(R.color.error_color));
                        field.requestFocus();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops onPostExecute from running after the pause. The form is made visible
        // again because the submission that hid it has been abandoned.
        cancelRegistrationTask();
        dismissProgressDialog();
        registrationFormContainer.setVisibility(View.VISIBLE);
    }

    private void cancelRegistrationTask() {
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When no field is required, submission starts without user input, unless there is no
        // service id to register with. An empty form passes validation because each empty field
        // is accepted when its field is not required.
        if (!regDef.hasRequiredFields() && parkingServiceId != null) {
            showProgressDialog();
            // The progress dialog shown on the previous line is dismissed and replaced when this
            // call shows its own.
            registerWithCurrentForm();
        }
    }

    private void showProgressDialog() {
        // Any earlier dialog is closed first, so the field always refers to the one showing.
        dismissProgressDialog();
        progressDialog = new ParkoProgressDialog(this, getString(R.string.progress_registering));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private class RegistrationTask extends AsyncTask<RegistrationForm, Void, Void> {

        private final String serviceId;

        private final Settings settings;

        private final RegistrationFacade facade;

        private Exception caught;

        private RegistrationTask(Context context, String serviceId) {
            this.serviceId = serviceId;
            this.settings = Settings.getInstance(context);
            this.facade = new RegistrationFacade(settings);
        }

        @Override
        protected Void doInBackground(RegistrationForm... params) {
            caught = null;
            try {
                facade.register(params[0], serviceId);
            } catch (RequestExecutorException exception) {
                caught = exception;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed in both outcomes. On failure the hidden form comes
            // back and the error handler reports the exception.
            dismissProgressDialog();
            if (caught != null) {
                registrationFormContainer.setVisibility(View.VISIBLE);
                errorHandler.handleError(caught);
            } else {
                startActivity(new Intent(RegistrationActivity.this, AuthActivity.class));
                finish();
            }
        }
    }

    /**
     * Does nothing more than the validation dialog when validation fails. The form is hidden only
     * after the task has started. If an IllegalArgumentException is thrown earlier in the block,
     * the catch closes the progress dialog and shows an error dialog while the form stays visible,
     * but the previous task has already been cancelled by then.
     */
    private void registerWithCurrentForm() {
        if (validateForm()) {
            try {
                hideKeyboard();
                showProgressDialog();
                cancelRegistrationTask();
                RegistrationForm form = collectFormData();
                registrationTask = new RegistrationTask(this, parkingServiceId);
                registrationTask.execute(form);
                registrationFormContainer.setVisibility(View.GONE);
                // The email is saved as soon as the task starts, before the registration result is
                // known, so it is kept even if registration fails.
                writeEmailToSettings(form);
            } catch (IllegalArgumentException e) {
                dismissProgressDialog();
                DialogFactory.showErrorDialog(this, getString(R.string.registration_invalid_form));
            }
        }
    }

    private void writeEmailToSettings(RegistrationForm form) {
        Settings setting = Settings.getInstance(RegistrationActivity.this);
        setting.setEmail(form.getEmail());
    }

    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private boolean validateForm() {
        // All six validators run without short-circuiting and the passes are counted. For example,
        // five of six valid shows the invalid-form dialog and returns false.
        int totalValidFields = 6;
        int validFields = 0;
        if (validateFullName()) validFields++;
        if (validateStreetAddress()) validFields++;
        if (validateZipCode()) validFields++;
        if (validateCity()) validFields++;
        if (validateEmail()) validFields++;
        if (validateRegNumber()) validFields++;

        if (validFields < totalValidFields) {
            invalidFormDialog.show();
        }
        return validFields == totalValidFields;
    }

    private boolean validateFullName() {
        String name = fullName.getText().toString();
        // An empty name passes when the name is not required. Any other value, including an empty
        // one for a required field, is judged by FieldValidator.
        return (TextUtils.isEmpty(name) && !regDef.nameRequired) || FieldValidator.isValidFullName(name);
    }

    private boolean validateStreetAddress() {
        String street = streetAddress.getText().toString();
        // Street address and city have no format check: any non-empty text passes, and empty text
        // passes only when the field is not required. For example, an empty required street fails.
        return (TextUtils.isEmpty(street) && !regDef.streetAddressRequired) || !TextUtils.isEmpty(street);
    }

    private boolean validateZipCode() {
        String zip = zipCode.getText().toString();
        return (TextUtils.isEmpty(zip) && !regDef.zipRequired) || FieldValidator.isValidZipCode(zip);
    }

    private boolean validateCity() {
        String cityField = city.getText().toString();
        return (TextUtils.isEmpty(cityField) && !regDef.cityRequired) || !TextUtils.isEmpty(cityField);
    }

    private boolean validateEmail() {
        String emailField = email.getText().toString();
        return (TextUtils.isEmpty(emailField) && !regDef.emailRequired) ||
                FieldValidator.isValidEmail(emailField);
    }

    private boolean validateRegNumber() {
        String regNo = regNumber.getText().toString();
        return (TextUtils.isEmpty(regNo) && !regDef.regNoRequired) || FieldValidator.isValidRegNumber(regNo);
    }

    /**
     * Every field's raw text, empty strings included, is passed to a builder created from the
     * registration definition. An IllegalArgumentException thrown here reaches the catch in
     * registerWithCurrentForm.
     */
    private RegistrationForm collectFormData() {
        RegistrationForm.RegistrationFormBuilder formBuilder = new RegistrationForm.RegistrationFormBuilder(regDef);
        return formBuilder
                .setName(fullName.getText().toString())
                .setStreetAddress(streetAddress.getText().toString())
                .setZipCode(zipCode.getText().toString())
                .setCity(city.getText().toString())
                .setEmail(email.getText().toString())
                .setRegNumber(regNumber.getText().toString())
                .build();
    }

    @Override
    public void afterTextChanged(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.parko_gray_dark));
    }
}
