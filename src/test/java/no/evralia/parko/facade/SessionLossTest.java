/*
 * Checks how AuthActivity reacts when its backend request is rejected, in two cases. In the first,
 * the stored token can never be accepted, so ParkingBackend throws Unauthorized and BackendServer
 * answers 401. In the second, setProtocolRetired makes BackendServer answer 426 to every
 * api.example request. Each test opens AuthActivity through waitForDialog, confirms the error
 * dialog and then checks what the app left in Settings and which activity it started. The two
 * outcomes differ: a 401 wipes the stored session and leads to LoginActivity, while a 426 keeps
 * the session and leads to the store page.
 */
package no.evralia.parko.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.AuthActivity;
import no.evralia.parko.activity.LoginActivity;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.domain.UserSession;
import no.evralia.parko.storage.Settings;
import standin.BackendServer;

/** A refused session (401) and a retired protocol (426) met by a screen's request. */
@RunWith(RobolectricTestRunner.class)
public class SessionLossTest {

    private final Context context = TestSupport.context();
    /**
     * Filled by staleSession and read again after the dialog's button click to see what the app
     * cleared or kept.
     */
    private Settings settings;

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /** A signed-in, registered user whose token the backend does not know. */
    @Before
    public void staleSession() {
        TestSupport.newProcess();
        settings = Settings.getInstance(context);
        UserSession session = new UserSession();
        // ParkingBackend only issues tokens made of hex digits, so this value never matches an
        // entry in accountsByToken, and any request that needs a user gets HTTP 401.
        session.token = "token-the-backend-never-gave";
        // The user id, service id and registered flag are set only so that
        // refusedTokenClearsUserDataAndOpensLogin can check each one is reset afterwards.
        session.userId = 42L;
        session.serviceId = "greenpark-onepark";
        settings.setUserData(session);
        settings.setClientSuccessfullyRegistered(true);
    }

    /**
     * Builds and sets up AuthActivity, then polls until the newest dialog shows the given string
     * resource. It checks that the dialog can't be dismissed without choosing, then presses its
     * positive button. The activity is returned so callers can inspect what that click started and
     * whether the activity is finishing.
     */
    private AuthActivity waitForDialog(int message) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent(context, AuthActivity.class)).setup().get();
        // The text is compared with the resource as the app resolves it, so a change of wording in
        // strings.xml doesn't break the test.
        TestSupport.waitFor("dialog", () -> context.getString(message).equals(TestSupport.dialogMessage()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.alert_dialog_positive_button).performClick();
        return auth;
    }

    @Test
    public void refusedTokenClearsUserDataAndOpensLogin() {
        AuthActivity auth = waitForDialog(R.string.error_unauthorized);
        assertFalse(settings.hasToken());
        assertNull(settings.getUserId());
        assertNull(settings.getCurrentParkingServiceId());
        assertFalse(settings.isClientSuccessfullyRegistered());
        // getNextStartedActivity returns the earliest start not yet consumed, so LoginActivity
        // must be the first activity AuthActivity started.
        assertEquals(LoginActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void refusedTokenAlsoForgetsTheParking() {
        Parking parking = new Parking(0);
        parking.parkingId = "P1";
        parking.setEternal();
        // The parking is stored before the refused request, so the assertions below show that the
        // 401 handling removes it along with the session.
        settings.setCurrentParking(parking);
        waitForDialog(R.string.error_unauthorized);
        assertNull(settings.getCurrentParking());
        assertFalse(settings.haveActiveParking());
    }

    @Test
    public void retiredProtocolForcesAnUpgrade() {
        // While this switch is on, BackendServer answers 426 before ParkingBackend ever sees the
        // token, so the stale session plays no part in this test.
        BackendServer.setProtocolRetired(true);
        AuthActivity auth = waitForDialog(R.string.dialog_forced_upgrade_message);
        Intent store = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=no.evralia.parko", store.getDataString());
        assertTrue(auth.isFinishing());
        // Unlike the 401 path, the forced upgrade keeps the stored token.
        assertTrue(settings.hasToken());
    }
}
