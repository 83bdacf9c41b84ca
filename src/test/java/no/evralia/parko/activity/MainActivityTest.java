package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.creditcard.CCAdministrationActivity;
import no.evralia.parko.activity.facilities.pspaces.ParkingSpacesActivity;
import no.evralia.parko.activity.findcar.FindMyCarActivity;
import no.evralia.parko.activity.fragments.MainTabsFragmentAdapter;
import no.evralia.parko.activity.fragments.NoTabsFragmentAdapter;
import no.evralia.parko.activity.history.HistoryListActivity;
import no.evralia.parko.activity.imagecarousel.ParkingRulesCategoryListActivity;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.activity.settings.SettingsActivityApi11;
import no.evralia.parko.activity.terms.TermsActivity;
import no.evralia.parko.activity.vehicle.VehicleAdminActivity;
import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.service.countdown.CountDownManager;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    /** Robolectric gives each test a new application but keeps the app's singletons, bound to the old one. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(Settings.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(CountDownManager.class, "INSTANCE", null);
    }

    @Test
    public void showsTheFacilitiesTabKeepsTheSelectedTabAndOpensEveryMenuItem() throws Exception {
        TestSupport.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        assertTrue(pager.getAdapter() instanceof MainTabsFragmentAdapter);
        ActionBar actionBar = main.getSupportActionBar();
        assertEquals(2, actionBar.getTabCount());
        actionBar.selectTab(actionBar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());

        Menu menu = optionsMenu(main);
        Object[][] screens = {{R.id.menu_item_findcar, FindMyCarActivity.class}, {R.id.menu_item_history, HistoryListActivity.class},
                {R.id.menu_item_payment, CCAdministrationActivity.class}, {R.id.menu_item_pspaces, ParkingSpacesActivity.class},
                {R.id.menu_item_vehicles, VehicleAdminActivity.class}, {R.id.menu_item_settings, SettingsActivityApi11.class},
                {R.id.menu_item_prules, ParkingRulesCategoryListActivity.class}, {R.id.menu_item_terms, TermsActivity.class}};
        for (Object[] screen : screens) {
            assertTrue(menu.findItem((Integer) screen[0]).isVisible());
            assertTrue(main.onOptionsItemSelected(menu.findItem((Integer) screen[0])));
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        controller.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ViewPager) restarted.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertEquals(1, restarted.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void showsTheTicketOnlyAndHidesTheItemsOfServicesTheUserLacks() throws Exception {
        signInWithoutCardPayment();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter() instanceof NoTabsFragmentAdapter);
        assertEquals(0, main.getSupportActionBar().getTabCount());
        Menu menu = optionsMenu(main);
        assertFalse(menu.findItem(R.id.menu_item_payment).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_pspaces).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_prules).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_terms).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_findcar).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_vehicles).isVisible());
    }

    private static Menu optionsMenu(MainActivity main) {
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        return menu;
    }

    /** As TestSupport.signIn, for a phone offered bypark-express: terms only, no required fields. */
    private static void signInWithoutCardPayment() throws Exception {
        Context context = TestSupport.context();
        Settings settings = Settings.getInstance(context);
        ClientVerifyFacadeImpl verifyFacade = new ClientVerifyFacadeImpl(settings);
        String uuid = UUID.randomUUID().toString();
        verifyFacade.sendValidationSms(context, uuid);
        BackendServer.deliverSms(TestSupport.newPhoneNumber().replace("+4791", "+4740"), "1960", "PARKERING auth " + uuid);
        String serviceId = verifyFacade.verifyClient().getFirstAvailableParkingService().getId();
        new ClientServicesFacade(context).getClientServices(serviceId);
        new RegistrationFacade(settings).register(new RegistrationForm.RegistrationFormBuilder(ServiceDefinitionsStore.getRegistrationService(context)).build(), serviceId);
        settings.setClientSuccessfullyRegistered(true);
        settings.setCurrentParkingServiceId(serviceId);
        assertEquals("bypark-express", serviceId);
    }
}
