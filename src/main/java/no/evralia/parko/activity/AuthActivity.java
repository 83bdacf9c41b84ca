/*
 * Decides on every resume whether the user goes to login, registration or the main screen. Without
 * a stored token it shows an SMS notice that leads to LoginActivity. With a token it loads the
 * client account, then the client services for the active or first available parking service, and
 * onGetServicesSuccess picks the next screen from the stored current parking service id and the
 * registered flag. Three inner AsyncTasks make the network calls and report back on the UI thread;
 * each is kept in a field, cancelled before replacement and in onPause.
 */
package no.evralia.parko.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.tortevio.aquarius.utils.DebugHelper;

import no.evralia.parko.R;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.domain.ParkingService;
import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.facade.AuthenticationErrorHandler;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.facade.client.account.ClientAccountFacade;
import no.evralia.parko.facade.client.account.ClientAccountResponse;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.CritterHelper;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.views.ParkoAlertDialog;
import no.evralia.parko.views.ProgressView;

public class AuthActivity extends Activity {

    /**
     * The task fields hold the latest instance of each kind so it can be cancelled before a new
     * one starts and in onPause; an AsyncTask runs only once, so every start builds a new one.
     */
    private ClientAccountTask clientAccountTask;
    private RegistrationTask registrationTask;
    private ClientServicesTask servicesTask;
    /**
     * Set by onAccountSuccess and read by startRegistration, so registration can only run after an
     * account response has arrived; until then it is null.
     */
    private ParkingService regParkingService;
    private ProgressView progressView;
    private ParkoErrorHandler errorHandler;

    /**
     * Built to restart the flow from this screen. FLAG_ACTIVITY_CLEAR_TASK exists only from
     * Honeycomb on, hence the version check and the lint suppression, and takes effect only
     * together with FLAG_ACTIVITY_NEW_TASK.
     */
    @SuppressLint("InlinedApi")
    static Intent createLaunchByResetIntent(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCritter();
        setContentView(R.layout.authentication);
        bindViews();
        // handleError depends on this handler, and tasks start only from onResume, which runs
        // after onCreate, so it is always set before a task reports back.
        errorHandler = new AuthenticationErrorHandler(this);
    }

    private void initCritter() {
        if (!DebugHelper.isDebugMode(this)) {
            CritterHelper.initCritter(getApplicationContext());
        }
    }

    private void bindViews() {
        progressView = (ProgressView) findViewById(R.id.auth_progress_or_failed);
        progressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always restarts from the account request, whichever step failed, so the
                // services call is repeated too.
                getClientAccount();
            }
        });
    }

    /**
     * Shows the progress text and cancels any account request still running, so two responses
     * cannot race, before starting a fresh task.
     */
    private void getClientAccount() {
        progressView.setProgress(getString(R.string.auth_progress));
        cancelClientAccountTask();
        clientAccountTask = new ClientAccountTask(this);
        clientAccountTask.execute();
    }

    private void cancelClientAccountTask() {
        if (clientAccountTask != null) {
            clientAccountTask.cancel(true);
        }
    }

    /**
     * Reports the exception, then puts the progress view into its failed state with the handler's
     * message; only the account task shows the retry button before calling this.
     */
    private void handleError(Exception e) {
        errorHandler.handleImportant(e);
        String errorMsg = errorHandler.getErrorMessage(e);
        progressView.setFailed(errorMsg);
    }

    private boolean alreadyRegistered() {
        return Settings.getInstance(this).isClientSuccessfullyRegistered();
    }

    private void showAlreadyRegisteredDialog() {
        // The first listener retries the account load; the second clears the registered flag and
        // registers again.
        DialogFactory.showAlreadyRegisteredDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClientAccount();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.getInstance(AuthActivity.this).setClientSuccessfullyRegistered(false);
                startRegistration();
            }
        });
    }

    private void startRegistration() {
        final ClientServiceRegistration regDefinition = ServiceDefinitionsStore.getRegistrationService(this);
        final String regParkingServiceId = regParkingService.getId();

        // A definition with required fields needs user input, so the form screen takes over with
        // the service id and this activity finishes; otherwise a form built from the definition
        // alone is submitted in the background.
        boolean needAdditionalRegistration = regDefinition.hasRequiredFields();
        if (needAdditionalRegistration) {
            startActivity(RegistrationActivity.createLaunchIntent(this, regParkingService.getId()));
            finish();

        } else {
            progressView.setProgress(getString(R.string.progress_registering));
            cancelRegistrationTask();

            RegistrationForm form = new RegistrationForm.RegistrationFormBuilder(regDefinition).build();
            registrationTask = new RegistrationTask(AuthActivity.this, regParkingServiceId);
            registrationTask.execute(form);
        }
    }


    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The whole check reruns on every resume, so returning from another screen re-evaluates where
     * to go; onPause cancels whatever was in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAccountOrRedirect();
    }

    private void getAccountOrRedirect() {
        Settings settings = Settings.getInstance(this);
        if (settings.hasToken()) {
            getClientAccount();
        } else {
            showSMSConfirmationDialogBeforeAuth();
        }
    }

    private void showSMSConfirmationDialogBeforeAuth() {
        // A spinner without a retry button stays behind the dialog; OK opens LoginActivity and
        // finishes, and cancelling the dialog finishes this activity, so the user cannot stay here
        // without a token.
        progressView.hideRetryButton();
        progressView.setProgress();
        String msg = String.format(getString(R.string.sms_verification_message), getString(R.string.app_name));
        ParkoAlertDialog alertDialog = new ParkoAlertDialog(this);
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background call, and a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so no success or error handling runs after the
        // pause.
        cancelTasks();
    }

    private void cancelTasks() {
        cancelClientAccountTask();
        cancelRegistrationTask();
        cancelClientServicesTask();
    }

    private void cancelClientServicesTask() {
        if (servicesTask != null) {
            servicesTask.cancel(true);
        }
    }

    private void cancelRegistrationTask() {
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }
    }

    /**
     * Always keeps the first available service for a later registration, but fetches services for
     * the active service id when one is set; an empty or null active id falls back to the first
     * available service's id.
     */
    public void onAccountSuccess(ClientAccountResponse accountResponse) {
        regParkingService = accountResponse.getFirstAvailableParkingService();
        if (!TextUtils.isEmpty(accountResponse.getActiveServiceId())) {
            getClientServices(accountResponse.getActiveServiceId());
        } else {
            getClientServices(regParkingService.getId());
        }
    }

    private void getClientServices(String serviceId) {
        cancelClientServicesTask();
        servicesTask = new ClientServicesTask(this, serviceId);
        servicesTask.execute();
    }


    public void onGetServicesSuccess() {
        // Read from Settings after the services call succeeds. An empty id with the registered
        // flag true shows the dialog offering retry or fresh registration; an empty id with the
        // flag false starts registration; any non-empty id opens the main screen.
        String activeParkingServiceId = Settings.getInstance(this).getCurrentParkingServiceId();

        if (TextUtils.isEmpty(activeParkingServiceId) && alreadyRegistered()) {
            showAlreadyRegisteredDialog();

        } else if (TextUtils.isEmpty(activeParkingServiceId)) {
            startRegistration();
        } else {
            goToMain();
        }
    }

    /**
     * Loads the client account off the UI thread; only RequestExecutorException is caught and kept
     * in caught, other exceptions are not handled here.
     */
    private class ClientAccountTask extends AsyncTask<Void, Void, ClientAccountResponse> {

        private ClientAccountFacade facade;
        private Exception caught;

        private ClientAccountTask(Context context) {
            this.facade = new ClientAccountFacade(Settings.getInstance(context));
        }

        @Override
        protected ClientAccountResponse doInBackground(Void... params) {
            caught = null;
            ClientAccountResponse accountResponse = null;

            try {
                accountResponse = facade.getClientAccount();
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return accountResponse;
        }

        @Override
        protected void onPostExecute(ClientAccountResponse clientAccountResponse) {
            // On failure the retry button is shown before the error, letting the user restart the
            // chain.
            if (caught != null) {
                progressView.showRetryButton();
                handleError(caught);
            } else {
                onAccountSuccess(clientAccountResponse);
            }
        }
    }

    /**
     * Submits the registration form for the captured service id; startRegistration passes exactly
     * one form, read as params[0].
     */
    private class RegistrationTask extends AsyncTask<RegistrationForm, Void, Void> {

        private final RegistrationFacade facade;
        private final String serviceId;
        private final Settings settings;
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
                RegistrationForm form = params[0];
                facade.register(form, serviceId);
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The registered flag records the outcome; success reruns getAccountOrRedirect so the
            // account and services are reloaded and the next screen is chosen again.
            if (caught != null) {
                settings.setClientSuccessfullyRegistered(false);
                handleError(caught);

            } else {
                settings.setClientSuccessfullyRegistered(true);
                getAccountOrRedirect();
            }
        }
    }

    /**
     * Requests the client services for one service id; a failure goes to handleError without
     * showing the retry button here.
     */
    private class ClientServicesTask extends AsyncTask<Void, Void, Void> {
        private final String serviceId;
        private final ClientServicesFacade facade;
        private Exception caught;

        private ClientServicesTask(Context context, String serviceId) {
            this.serviceId = serviceId;
            this.facade = new ClientServicesFacade(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            caught = null;
            try {
                facade.getClientServices(serviceId);

            } catch (RequestExecutorException e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (caught != null) {
                handleError(caught);
            } else {
                onGetServicesSuccess();
            }
        }
    }
}
