package no.evralia.parko.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.activity.settings.SettingsActivityApi11;
import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    /** Statics outlive a test under Robolectric, each test's application does not. */
    @Before
    public void freshSettings() throws Exception {
        Field instance = Settings.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void warningPreferencesReachTheServerAndComeBackOnTheTicketScreen() throws Exception {
        Settings settings = signInWithoutCard();
        ActivityController<SettingsActivityApi11> screen = Robolectric.buildActivity(SettingsActivityApi11.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference(screen.get().getString(R.string.settings_key_expiration_notification_time))).setValue("1800000");
        ((CheckBoxPreference) fragment.findPreference(screen.get().getString(R.string.settings_key_show_expiration_notification))).setChecked(false);
        screen.pause().stop().destroy();

        // This device forgets them; the ticket screen reads them from settings/user/cardboard.
        settings.setExpirationNotificationThresholdMs(600000);
        settings.setShowExpirationNotification(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the user settings", () -> settings.getExpirationNotificationThresholdMs() == 1800000);
        assertTrue(!settings.getShowExpirationNotification());
    }

    /** A user of bypark-express (phones starting +4740): no card, so the ticket screen reads quietly. */
    private static Settings signInWithoutCard() throws Exception {
        Context context = TestSupport.context();
        Settings settings = Settings.getInstance(context);
        ClientVerifyFacadeImpl verifyFacade = new ClientVerifyFacadeImpl(settings);
        String uuid = UUID.randomUUID().toString();
        verifyFacade.sendValidationSms(context, uuid);
        BackendServer.deliverSms("+4740" + (100000 + new Random().nextInt(900000)), "1960", "PARKERING auth " + uuid);
        String serviceId = verifyFacade.verifyClient().getFirstAvailableParkingService().getId();
        new ClientServicesFacade(context).getClientServices(serviceId);
        RegistrationForm form = new RegistrationForm.RegistrationFormBuilder(ServiceDefinitionsStore.getRegistrationService(context)).build();
        new RegistrationFacade(settings).register(form, serviceId);
        settings.setClientSuccessfullyRegistered(true);
        settings.setCurrentParkingServiceId(serviceId);
        return settings;
    }
}
