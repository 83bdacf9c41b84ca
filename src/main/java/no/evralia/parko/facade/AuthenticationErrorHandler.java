/*
 * Error handler for activity screens: it runs the base re-login step, which clears user data and
 * opens the login screen, and then finishes the activity it was built with.
 */
package no.evralia.parko.facade;

import android.app.Activity;

public class AuthenticationErrorHandler extends ParkoErrorHandler {

    private final Activity activity;

    public AuthenticationErrorHandler(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    protected void showReLogin() {
        super.showReLogin();
        activity.finish();
    }

}
