/*
 * A WebViewClient that watches for the app's registration-result URLs and passes them to a
 * WebClientCallback instead of loading them. It also forwards page start and finish events to the
 * same callback. The callback can be swapped or cleared at any time, and every call to it is
 * null-checked.
 */
package no.evralia.parko.activity.creditcard;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CCWebClient extends WebViewClient {
    private static final String PAYEX_INIT_IDENTIFIER = "parko://payexinit";
    private static final String CC_INIT_IDENTIFIER = "parko://ccinit";
    private WebClientCallback callback;

    public CCWebClient(WebClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override;

        // This is a prefix match, so one of these constants followed by a query string also
        // counts. Returning true stops the WebView from trying to load the custom scheme.
        if (url.startsWith(PAYEX_INIT_IDENTIFIER) || url.startsWith(CC_INIT_IDENTIFIER)) {
            if (callback != null) {
                callback.onRegistrationSuccess(Uri.parse(url));
            }
            override = true;
        } else {
            override = super.shouldOverrideUrlLoading(view, url);
        }

        return override;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (this.callback != null) {
            this.callback.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (this.callback != null) {
            this.callback.onPageFinished();
        }
    }

    public void setCallback(WebClientCallback callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        this.callback = null;
    }
}
