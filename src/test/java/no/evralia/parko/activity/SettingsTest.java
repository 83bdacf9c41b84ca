/*
 * Checks that the expiration-warning preferences are posted to the server when a settings screen
 * is left, and later read back into Settings. Both tests sign in a number without a card service,
 * change preferences on the screen, destroy it and wait for background tasks. They then overwrite
 * the local values and expect a server read to restore them. The first test reads back through
 * MainActivity's start-up on the fragment screen SettingsActivityApi11, and the second through
 * UserSettingsFacade.readFromServer on the PreferenceActivity SettingsActivity.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.activity.settings.SettingsActivity;
import no.evralia.parko.activity.settings.SettingsActivityApi11;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.storage.Settings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void warningPreferencesReachTheServerAndComeBackOnTheTicketScreen() throws Exception {
        // bypark-express: no card, so the ticket screen reads quietly.
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        ActivityController<SettingsActivityApi11> screen = Robolectric.buildActivity(SettingsActivityApi11.class).setup();
        // The preferences live in a PreferenceFragment placed in android.R.id.content, so they are
        // found through the fragment rather than the activity.
        PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference(screen.get().getString(R.string.settings_key_expiration_notification_time))).setValue("1800000");
        ((CheckBoxPreference) fragment.findPreference(screen.get().getString(R.string.settings_key_show_expiration_notification))).setChecked(false);
        // Walking pause, stop and destroy runs the whole exit path, which is where the values are
        // posted.
        screen.pause().stop().destroy();
        // The pause posts them, read from this device when the post goes out.
        TestSupport.waitForBackgroundTasks();

        // This device forgets them; the ticket screen reads them from settings/user/cardboard.
        settings.setExpirationNotificationThresholdMs(600000);
        settings.setShowExpirationNotification(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the user settings", () -> settings.getExpirationNotificationThresholdMs() == 1800000);
        // The read writes them one after the other on its background thread.
        TestSupport.waitForBackgroundTasks();
        // This is asserted only after the background wait, because the threshold can already hold
        // the new value while the show flag is still unwritten.
        assertFalse(settings.getShowExpirationNotification());
    }

    /** The screen MainActivity opens below API 11 keeps the same preferences and posts them the same way. */
    @Test
    @SuppressWarnings("deprecation")
    public void preferenceActivityBelowApi11PostsTheWarningTime() throws Exception {
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        // The older PreferenceActivity exposes findPreference directly; the 300000 ms set next is
        // 5 minutes.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((ListPreference) screen.get().findPreference(screen.get().getString(R.string.settings_key_expiration_notification_time))).setValue("300000");
        screen.pause().stop().destroy();
        TestSupport.waitForBackgroundTasks();

        settings.setExpirationNotificationThresholdMs(600000);
        // With a null second argument, readFromServer still writes the server's threshold into
        // settings; the following wait covers its background thread.
        new UserSettingsFacade(settings, null).readFromServer();
        TestSupport.waitForBackgroundTasks();
        assertEquals(300000, settings.getExpirationNotificationThresholdMs());
    }
}
