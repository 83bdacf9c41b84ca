/*
 * Events that a CCWebClient reports to the screen that owns it.
 */
package no.evralia.parko.activity.creditcard;

import android.net.Uri;

public interface WebClientCallback {
    void onRegistrationSuccess(Uri registrationCallbackUri);

    void onPageStarted();

    void onPageFinished();
}
