/*
 * Acts only as a launcher: on creation it builds the user agreement address from the stored
 * service terms, starts SimpleWebViewActivity with that address and a localized title, then
 * finishes. Nothing is shown by this activity itself.
 */
package no.evralia.parko.activity.terms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import no.evralia.parko.R;
import no.evralia.parko.activity.SimpleWebViewActivity;
import no.evralia.parko.domain.services.ClientServiceTerms;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;

public class TermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        String activityTitle = getString(R.string.user_agreement_title);

        url = buildUrlExtra(url);
        launchWebViewActivity(url, activityTitle);
        // Finishing right after the start means that leaving the web view goes back to the
        // previous screen, not to this one.
        finish();
    }

    private String buildUrlExtra(String url) {
        ClientServiceTerms terms = ServiceDefinitionsStore.getTerms(this);
        // If no terms are stored or their path is empty, the url stays null and null is passed as
        // the extra.
        if (terms != null && !TextUtils.isEmpty(terms.getTermsUrl())) {
            url = "https://webservice.example/" + terms.getTermsUrl();
        }
        return url;
    }

    private void launchWebViewActivity(String url, String activityTitle) {
        Intent intent = new Intent(this, SimpleWebViewActivity.class);
        intent.putExtra(SimpleWebViewActivity.EXTRA_WEBVIEW_URL, url);
        intent.putExtra(SimpleWebViewActivity.EXTRA_ACTIVITY_TITLE, activityTitle);
        startActivity(intent);
    }
}
