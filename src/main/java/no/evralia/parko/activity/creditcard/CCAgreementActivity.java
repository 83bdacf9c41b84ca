/*
 * Shows the credit-card agreement page in a WebView and returns RESULT_OK to the caller in two
 * cases: when the user presses proceed, which also records acceptance in Settings, or at once when
 * no agreement needs showing. A CCWebClient loads the page and calls back here when a page starts
 * and finishes, so this activity can show and hide a progress dialog. That callback is detached in
 * onPause and attached again in onResume.
 */
package no.evralia.parko.activity.creditcard;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import no.evralia.parko.R;
import no.evralia.parko.domain.services.ClientServiceCCPay;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.views.ParkoProgressDialog;

public class CCAgreementActivity extends ActionBarActivity implements WebClientCallback {

    private ParkoProgressDialog progressDialog;
    private CCWebClient webClient;
    private ClientServiceCCPay ccPayService;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before configureActionBar, which reads the agreement title from it.
        this.ccPayService = ServiceDefinitionsStore.getCCPayService(this);

        configureActionBar();

        // The page is skipped when acceptance is not needed or the agreement URL is null or empty.
        // The caller still gets RESULT_OK, so it cannot tell a skipped agreement from an accepted
        // one.
        if (Settings.getInstance(this).shouldShowCCAgreement() && !TextUtils.isEmpty(this.ccPayService.getAgreementUrl())) {
            setContentView(R.layout.user_agreement);

            super.setTitle(ccPayService.getAgreementTitle());

            // Must run before bind, because loading the URL triggers onPageStarted, which shows
            // this dialog.
            setProgressDialog();

            bind();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(ccPayService.getAgreementTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setProgressDialog() {
        progressDialog = new ParkoProgressDialog(this);
        progressDialog.setMessage(getString(R.string.common_please_wait));
    }

    private void bind() {
        bindProceedButton();

        this.webClient = new CCWebClient(this);
        WebView webView = (WebView) findViewById(R.id.user_agreement_webview);
        webView.setWebViewClient(webClient);
        // The agreement URL from the service is appended to a fixed base address.
        webView.loadUrl("https://agreements.example/" + ccPayService.getAgreementUrl());
    }

    private void bindProceedButton() {
        Button proceedButton = (Button) findViewById(R.id.user_agreement_btn_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                Settings.getInstance(CCAgreementActivity.this).setCCAgreementAccepted();
                finish();
            }
        });
    }

    @Override
    public void onRegistrationSuccess(Uri uri) {
        // Not used here.
    }

    /**
     * Reached through CCWebClient only while the activity is resumed, since onPause removes the
     * callback.
     */
    @Override
    public void onPageStarted() {
        progressDialog.show();
    }

    @Override
    public void onPageFinished() {
        progressDialog.hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webClient.removeCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webClient.setCallback(this);
    }

    /**
     * The dialog is null when onCreate finished early without showing the agreement, hence the
     * check.
     */
    @Override
    protected void onDestroy() {

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        super.onDestroy();
    }
}
