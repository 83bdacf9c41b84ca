/*
 * Robolectric tests of the main screen's tabs and options menu. A user with the default sign-in
 * gets the two-tab adapter; the test selects the second tab and works through a table of menu
 * items, each of which must be visible, handled and must start its screen. The screen is then
 * destroyed and built again, and the selected tab must come back. For a user without card service,
 * the second test checks the no-tabs adapter and which menu items are hidden.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void showsTheFacilitiesTabKeepsTheSelectedTabAndOpensEveryMenuItem() throws Exception {
        TestSupport.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        // The default signed-in user gets the tabs adapter and exactly two action bar tabs.
        assertTrue(pager.getAdapter() instanceof MainTabsFragmentAdapter);
        ActionBar actionBar = main.getSupportActionBar();
        assertEquals(2, actionBar.getTabCount());
        // The branded logo the screen sets shows beside the up arrow.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        // Selecting tab 1 in the action bar must move the pager to page 1.
        actionBar.selectTab(actionBar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());

        Menu menu = optionsMenu(main);
        // Pairs of menu item id and the screen class it must start; the loop takes each started
        // Intent in turn, so every item must start exactly one screen.
        Object[][] screens = {{R.id.menu_item_findcar, FindMyCarActivity.class}, {R.id.menu_item_history, HistoryListActivity.class},
                {R.id.menu_item_payment, CCAdministrationActivity.class}, {R.id.menu_item_pspaces, ParkingSpacesActivity.class},
                {R.id.menu_item_vehicles, VehicleAdminActivity.class}, {R.id.menu_item_settings, SettingsActivityApi11.class},
                {R.id.menu_item_prules, ParkingRulesCategoryListActivity.class}, {R.id.menu_item_terms, TermsActivity.class}};
        for (Object[] screen : screens) {
            assertTrue(menu.findItem((Integer) screen[0]).isVisible());
            // onOptionsItemSelected must return true for each item, that is, the screen handled
            // it.
            assertTrue(main.onOptionsItemSelected(menu.findItem((Integer) screen[0])));
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The ticket's user-settings reads answer a shown screen, not a later screen or test.
        TestSupport.waitForBackgroundTasks();
        // The screen is fully destroyed and a new one is built with no saved state, so the
        // selected tab must be kept somewhere outside the activity instance.
        controller.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForBackgroundTasks();
        // Both the pager and the action bar must show tab 1 again.
        assertEquals(1, ((ViewPager) restarted.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertEquals(1, restarted.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void showsTheTicketOnlyAndHidesTheItemsOfServicesTheUserLacks() throws Exception {
        // bypark-express: terms only, no required fields.
        assertEquals("bypark-express", TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService()).getCurrentParkingServiceId());
        // For this user the screen uses the no-tabs adapter and shows no tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter() instanceof NoTabsFragmentAdapter);
        assertEquals(0, main.getSupportActionBar().getTabCount());
        Menu menu = optionsMenu(main);
        // Payment, parking spaces and parking rules are hidden, while terms, find car and vehicles
        // stay visible.
        assertFalse(menu.findItem(R.id.menu_item_payment).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_pspaces).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_prules).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_terms).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_findcar).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_vehicles).isVisible());
    }

    /**
     * Builds the options menu into a RoboMenu so its items can be checked without a real window;
     * onCreateOptionsMenu must return true.
     */
    private static Menu optionsMenu(MainActivity main) {
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        return menu;
    }
}
