/*
 * Base for screens that run a card registration flow in a WebView, with each subclass supplying
 * the title, the start of the flow and task cancellation. On each resume, a blocking progress
 * dialog is shown and initCCPay is called, and that step is expected to hand a redirect URL to
 * onCCPayOperationInitialized, which loads it. The web client reports page loads and, through
 * onRegistrationSuccess, a return URI. FinalizeCCTask then finalizes the card, stores it in
 * Settings and writes user settings to the server, and a success dialog returns RESULT_OK. onPause
 * dismisses both dialogs, detaches the web client callback and cancels all tasks.
 */
package no.evralia.parko.activity.creditcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.R;
import no.evralia.parko.domain.CreditCard;
import no.evralia.parko.facade.CCRegCancelledException;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.ccpay.CCPayFacade;
import no.evralia.parko.facade.settings.UserSettingsCallback;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.views.ParkoAlertDialog;
import no.evralia.parko.views.ParkoProgressDialog;

public abstract class CCActivity extends ActionBarActivity implements WebClientCallback {

    /**
     * Protected so subclass tasks can start their own operation on the same facade.
     */
    protected CCPayFacade ccPayFacade;
    private FinalizeCCTask finalizeCCTask;
    private CCWebClient webClient;
    private ParkoProgressDialog serviceProgressDialog;
    private ParkoProgressDialog webProgressDialog;
    private WebView webView;
    private ParkoErrorHandler errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview);
        configureActionBar();
        // The facade reads and writes the shared Settings instance for this context.
        ccPayFacade = new CCPayFacade(Settings.getInstance(this));
        errorHandler = new ParkoErrorHandler(this);
        webView = (WebView) findViewById(R.id.simple_webview);
        configureWebView();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getCCTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is needed by the loaded payment pages; file-URL universal access is set only
        // where the API level provides it.
        settings.setJavaScriptEnabled(true);
        setAllowUniversalAccessFromFileURLs();
        webClient = new CCWebClient(this);
        webView.setWebChromeClient(new CCWebChromeClient());
        webView.setWebViewClient(webClient);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
    }

    @SuppressLint("NewApi")
    private void setAllowUniversalAccessFromFileURLs() {
        // The setting exists only from Jelly Bean onward, which is why the NewApi lint warning is
        // suppressed on this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissServiceProgressDialog();
        dismissWebProgressDialog();
        // Detached so web client events after pause don't reach this activity; onResume attaches
        // it again.
        webClient.removeCallback();
        cancelTasks();
        cancelFinalizeTask();
    }

    private void dismissServiceProgressDialog() {
        if (serviceProgressDialog != null) {
            serviceProgressDialog.dismiss();
        }
    }

    private void dismissWebProgressDialog() {
        if (webProgressDialog != null) {
            webProgressDialog.dismiss();
        }
    }

    private void cancelFinalizeTask() {
        if (finalizeCCTask != null) {
            finalizeCCTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both dialogs are built before the callback is attached and before initCCPay, because the
        // callbacks and task results use them. Each resume rebuilds them and restarts the flow
        // from initCCPay.
        setWebProgressDialog();
        setServiceProgressDialog();
        webClient.setCallback(this);
        serviceProgressDialog.show();
        initCCPay();
    }

    private void setWebProgressDialog() {
        webProgressDialog = new ParkoProgressDialog(this);
        webProgressDialog.setMessage(getString(R.string.common_please_wait));
    }

    private void setServiceProgressDialog() {
        serviceProgressDialog = new ParkoProgressDialog(this);
        serviceProgressDialog.setMessage(getString(R.string.common_please_wait));
        serviceProgressDialog.setCancelable(false);
    }

    protected abstract void initCCPay();

    protected abstract void cancelTasks();

    protected abstract String getCCTitle();

    /**
     * hide rather than dismiss keeps the dialog object, which onRegistrationSuccess shows again.
     */
    public void onCCPayOperationInitialized(String redirectUrl) {
        serviceProgressDialog.hide();
        webView.loadUrl(redirectUrl);
    }

    /**
     * The result is set to RESULT_OK and the screen closed only after the user taps the success
     * dialog.
     */
    public void onCCPayOperationFinalized() {
        serviceProgressDialog.hide();
        DialogFactory.showCCSuccessDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * After the error handler has shown the error, its button closes the screen without setting a
     * result.
     */
    public void onCCPayOperationFailed(Exception e) {
        serviceProgressDialog.hide();
        errorHandler.handleError(e, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The message is shown as given, and the screen closes when the dialog is dismissed through
     * its button.
     */
    public void onCCPayOperationCancelled(String message) {
        serviceProgressDialog.hide();
        ParkoAlertDialog dialog = DialogFactory.createInfoDialog(this, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The return URI from the web flow is handed to the background finalize step while the
     * blocking dialog is showing.
     */
    @Override
    public void onRegistrationSuccess(Uri returnUri) {
        serviceProgressDialog.show();
        finalizeCCTask = new FinalizeCCTask(Settings.getInstance(this));
        finalizeCCTask.execute(returnUri);
    }

    @Override
    public void onPageStarted() {
        webProgressDialog.show();
    }

    @Override
    public void onPageFinished() {
        webProgressDialog.hide();
    }

    /**
     * Finalizes registration from the return URI, stores the card, then waits for the user
     * settings write before reporting success.
     */
    private class FinalizeCCTask extends AsyncTask<Uri, Void, CreditCard> implements UserSettingsCallback {
        private Exception caught;
        private final Settings settings;

        public FinalizeCCTask(Settings settings) {
            this.settings = settings;
        }

        @Override
        protected CreditCard doInBackground(Uri... uris) {
            caught = null;
            CreditCard creditCard = null;

            try {
                // Only the first URI is used; onRegistrationSuccess always passes exactly one.
                creditCard = ccPayFacade.finalizeRegistration(uris[0]);
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return creditCard;
        }

        @Override
        protected void onPostExecute(CreditCard creditCard) {
            if (caught != null) {
                // A cancelled registration shows its own message, and any other request failure
                // goes to the generic error path.
                if (caught instanceof CCRegCancelledException) {
                    onCCPayOperationCancelled(caught.getMessage());
                } else {
                    onCCPayOperationFailed(caught);
                }
            } else {
                // The card is saved locally first; success is reported only from
                // onUserSettingsFinished, after the settings write.
                settings.setCreditCard(creditCard);
                UserSettingsFacade userSettingsFacade = new UserSettingsFacade(settings, this);
                userSettingsFacade.writeToServer();
            }
        }

        @Override
        public void onUserSettingsFinished() {
            onCCPayOperationFinalized();
        }
    }


}
