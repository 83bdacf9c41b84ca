/*
 * Verifies this device's client by sending a validation SMS, then asks the server to verify the
 * client once the SMS send result comes back as a broadcast, and routes the user on from there.
 * onResume registers the send-result receiver and calls authenticate. SmsVerificationTask sends
 * the SMS. SmsBroadcastReceiver starts ClientVerifyTask when the send succeeds, and that task
 * stores the first available parking service and loads client services. onClientVerified then
 * either redirects to MainActivity, when Settings holds a current parking service id, or shows the
 * registration dialog, which opens RegistrationActivity or registers an empty form through
 * RegistrationTask and moves on to AuthActivity. onPause unregisters the receiver, cancels all
 * three tasks and dismisses both dialogs, so each resume restarts the flow from the SMS step.
 */
package no.evralia.parko.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.UUID;

import no.evralia.parko.R;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.domain.ParkingService;
import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.facade.client.verify.ClientVerifyFacade;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeFactory;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.facade.client.verify.ClientVerifyResponse;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.views.ParkoAlertDialog;
import no.evralia.parko.views.ProgressView;

public class LoginActivity extends ActionBarActivity {

    /**
     * Built in onCreate from Settings and called from the background threads of the SMS and verify
     * tasks.
     */
    private ClientVerifyFacade verificationFacade;

    /**
     * Created once, but registered in onResume and unregistered in onPause, so those two calls
     * must stay paired.
     */
    private SmsBroadcastReceiver smsSentReceiver;

    private ParkoErrorHandler errorHandler;

    /**
     * The current task is kept so it can be cancelled before a new one starts and in onPause.
     */
    private SmsVerificationTask smsTask;

    private ProgressView progressView;

    private ClientVerifyTask verifyTask;

    /**
     * Set by ClientVerifyTask from the verify response and read later by the registration dialog's
     * click handler, which calls getId() on it.
     */
    private ParkingService regParkingService;

    private ParkoAlertDialog registrationDialog;

    /**
     * Only assigned once messageAndRedirect runs, so it can still be null when onPause dismisses
     * it.
     */
    private ParkoAlertDialog redirectDialog;

    private RegistrationTask registrationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        bindViews();
        errorHandler = new ParkoErrorHandler(this);
        smsSentReceiver = new SmsBroadcastReceiver();
        verificationFacade = ClientVerifyFacadeFactory.createFacade(Settings.getInstance(this));
    }

    private void bindViews() {
        progressView = (ProgressView) findViewById(R.id.login_progress_or_failed);
        progressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the whole flow from sending the SMS, whichever step failed.
                authenticate();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is rebuilt on every resume because onPause dismisses it. It is only shown
        // later, by onClientVerified.
        createStartRegistrationDialog();
        // Registered before authenticate so that the send-result broadcast for this resume's SMS
        // is caught.
        registerReceiver(smsSentReceiver, new IntentFilter(ClientVerifyFacadeImpl.ACTION_SMS_SENT));

        authenticate();
    }

    private void createStartRegistrationDialog() {
        String appName = getString(R.string.app_name);
        String ok = getString(R.string.common_ok);
        String registrationInfoMessage = getString(R.string.login_active_service_not_found, appName, ok);
        View.OnClickListener registerAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration definition is read from ServiceDefinitionsStore when the button
                // is clicked, not when the dialog is built.
                ClientServiceRegistration regDefinition = ServiceDefinitionsStore.getRegistrationService(getBaseContext());
                // If the definition requires fields, the user fills them in RegistrationActivity.
                // Otherwise registration is sent straight away with a form that has no values set.
                if (regDefinition.hasRequiredFields()) {
                    startActivity(RegistrationActivity.createLaunchIntent(LoginActivity.this, regParkingService.getId()));
                    LoginActivity.this.finish();
                } else {
                    progressView.setProgress(getString(R.string.progress_registering));
                    // Any registration still running is cancelled, so only one task is held in the
                    // field.
                    cancelRegistrationTask();
                    RegistrationForm form = new RegistrationForm.RegistrationFormBuilder(regDefinition).build();
                    registrationTask = new RegistrationTask(LoginActivity.this, regParkingService.getId());
                    registrationTask.execute(form);
                }
            }
        };
        registrationDialog = DialogFactory.createInfoDialog(this, registrationInfoMessage, registerAction);
        // Not cancelable, so the dialog closes only through its button.
        registrationDialog.setCancelable(false);
    }

    private void cancelRegistrationTask() {
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }
    }

    /**
     * Shared by onResume and the retry button. It puts the progress view back into its progress
     * state before the SMS is sent.
     */
    private void authenticate() {
        progressView.setProgress(getString(R.string.login_auth_progress));
        sendValidationSms();
    }

    private void sendValidationSms() {
        cancelSmsTask();
        smsTask = new SmsVerificationTask();
        smsTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsSentReceiver);
        // AsyncTask.cancel makes onCancelled run instead of onPostExecute, so no task updates the
        // UI after the pause.
        cancelTasks();
        dismissDialog(registrationDialog);
        dismissDialog(redirectDialog);
    }

    private void dismissDialog(ParkoAlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void cancelTasks() {
        cancelSmsTask();
        cancelVerifyTask();
        cancelRegistrationTask();
    }

    private void cancelSmsTask() {
        if (smsTask != null) {
            smsTask.cancel(true);
        }
    }

    private void cancelVerifyTask() {
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
    }

    /**
     * The dialog cannot be cancelled. Its button starts the intent when one is given, and always
     * finishes this activity; a null intent just closes the screen.
     */
    private void messageAndRedirect(String msg, final Intent intent) {
        View.OnClickListener redirectAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            }
        };
        redirectDialog = DialogFactory.createInfoDialog(this, msg, redirectAction);
        redirectDialog.setCancelable(false);
        redirectDialog.show();
    }

    /**
     * Puts the progress view into its failed state, where the retry button calls authenticate
     * again.
     */
    private void handleError(Exception e) {
        errorHandler.handleImportant(e);
        String errorMsg = errorHandler.getErrorMessage(e);
        progressView.setFailed(errorMsg);
    }

    /**
     * The exception is returned rather than thrown so that onPostExecute can report it on the UI
     * thread. Success does nothing here, because the next step is triggered by the SMS send
     * broadcast.
     */
    private class SmsVerificationTask extends AsyncTask<Void, Void, Exception> {

        @Override
        protected RequestExecutorException doInBackground(Void... params) {
            RequestExecutorException caught = null;
            try {
                // Each attempt passes a freshly generated random UUID string.
                verificationFacade.sendValidationSms(LoginActivity.this, UUID.randomUUID().toString());
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return caught;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            if (exception != null) {
                handleError(exception);
            }
        }
    }

    private class SmsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String errorMsg = null;
            // The result code is the one set for the ACTION_SMS_SENT broadcast. Only RESULT_OK
            // moves on to verification; radio off and no service get their own messages, and any
            // other code gets the unknown-error text.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    verifyClient();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    errorMsg = LoginActivity.this.getString(R.string.login_auth_sms_radio_off);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    errorMsg = LoginActivity.this.getString(R.string.login_auth_sms_no_service);
                    break;
                default:
                    errorMsg = LoginActivity.this.getString(R.string.error_unknown);
            }
            // errorMsg stays null only on RESULT_OK, so this branch runs only for failures. For
            // example, RESULT_ERROR_NO_SERVICE gives the no-service text, which is wrapped in the
            // sms-failed template and shown with the retry button.
            if (!TextUtils.isEmpty(errorMsg)) {
                errorMsg = LoginActivity.this.getString(R.string.login_auth_sms_failed, errorMsg);
                progressView.setFailed(errorMsg);
            }
        }

    }

    private void verifyClient() {
        // Cancelling first keeps a single verify task in flight if a second success broadcast
        // arrives.
        cancelVerifyTask();
        verifyTask = new ClientVerifyTask(this);
        verifyTask.execute();
    }

    public void onClientVerified() {
        progressView.hideProgressLayout();
        // The decision uses the current parking service id stored in Settings, not the verify
        // response. A null or empty id leads to registration.
        String activeParkingServiceId = Settings.getInstance(this).getCurrentParkingServiceId();
        if (TextUtils.isEmpty(activeParkingServiceId)) {
            registrationDialog.show();
        } else {
            String msg = getString(R.string.login_active_service_found);
            messageAndRedirect(msg, new Intent(this, MainActivity.class));
        }
    }

    /**
     * The result passed to onPostExecute is always null. The outcome travels in the caught field
     * instead: null means success.
     */
    private class ClientVerifyTask extends AsyncTask<Void, Void, ClientVerifyResponse> {

        private Exception caught;

        private ClientServicesFacade servicesFacade;

        public ClientVerifyTask(Context context) {
            servicesFacade = new ClientServicesFacade(context);
        }

        @Override
        protected ClientVerifyResponse doInBackground(Void... params) {
            caught = null;
            try {
                ClientVerifyResponse result = verificationFacade.verifyClient();
                // Stored before services are loaded, because the registration dialog uses it
                // later. When the response has no active service id, services are loaded for this
                // first available service, through its getId().
                regParkingService = result.getFirstAvailableParkingService();
                if (!TextUtils.isEmpty(result.getActiveServiceId())) {
                    servicesFacade.getClientServices(result.getActiveServiceId());
                } else {
                    servicesFacade.getClientServices(regParkingService.getId());
                }
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ClientVerifyResponse clientVerifyResponse) {
            if (caught != null) {
                handleError(caught);
            } else {
                onClientVerified();
            }
        }
    }

    /**
     * Registers the given form for the service id in the background. On success it opens
     * AuthActivity and finishes this activity; on failure the error is shown in the progress view,
     * whose retry restarts from the SMS step.
     */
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
                // Only the first form passed to execute is used.
                facade.register(params[0], serviceId);
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (caught != null) {
                handleError(caught);
            } else {
                startActivity(new Intent(LoginActivity.this, AuthActivity.class));
                finish();
            }
        }
    }
}
