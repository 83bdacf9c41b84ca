/*
 * Shows one web page in an embedded WebView, with the page URL and action bar title read from the
 * launching intent. onCreate sets up the action bar and creates the progress dialog before it
 * configures and loads the WebView. If no non-empty URL is present, an error dialog closes the
 * screen when clicked. The activity registers itself as CCWebClient's WebClientCallback, and the
 * onPageStarted and onPageFinished callbacks show and hide the shared progress dialog.
 */
package no.evralia.parko.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import no.evralia.parko.R;
import no.evralia.parko.activity.creditcard.CCWebClient;
import no.evralia.parko.activity.creditcard.WebClientCallback;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.views.ParkoProgressDialog;

public class SimpleWebViewActivity extends ActionBarActivity implements WebClientCallback {

    /**
     * Intent extra keys that callers set. Both are read once, during onCreate.
     */
    public static final String EXTRA_WEBVIEW_URL = "EXTRA_WEBVIEW_URL";
    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";

    private WebView webView;
    private ParkoProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_webview);

        configureActionBar();
        initProgressDialog();
        initWebView();
        configureWebView();

        // False for a missing or empty URL. The error dialog then opens over the progress dialog
        // that is already showing.
        if (!loadUrl()) {
            DialogFactory.createErrorDialog(this, getString(R.string.simple_webview_url_error), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        }

    }

    private void configureActionBar() {
        // Stays null when the title extra is missing, which leaves the action bar without a title.
        String title = null;
        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_ACTIVITY_TITLE)) {
            title = intent.getStringExtra(EXTRA_ACTIVITY_TITLE);
        }
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(getResources().getDrawable(R.drawable.ic_branded_header_logo));
        actionBar.setHomeButtonEnabled(true);
    }

    private void initProgressDialog() {
        progressDialog = new ParkoProgressDialog(this);
        progressDialog.setMessage(getString(R.string.common_please_wait));
        // It cannot be cancelled, so it stays up until onPageFinished or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.simple_webview);
    }

    private void configureWebView() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new CCWebClient(this));
    }

    /**
     * Loads the URL from the extra and returns true only for a non-null, non-empty string; a
     * missing intent or extra leaves url null.
     */
    private boolean loadUrl() {
        String url = null;
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_WEBVIEW_URL)) {
                url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
                webView.loadUrl(url);
            }
        }
        return !TextUtils.isEmpty(url);
    }

    /**
     * Left empty: this screen does nothing with a registration result.
     */
    @Override
    public void onRegistrationSuccess(Uri data) {
        // WebClientCallback interface
    }

    @Override
    public void onPageStarted() {
        // The dialog shown in onCreate is usually still up when the first page starts, so show is
        // called only if it was dismissed earlier.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onPageFinished() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // progressDialog is always created in onCreate, so it is non-null here.
        progressDialog.dismiss();
        super.onDestroy();
    }

}
