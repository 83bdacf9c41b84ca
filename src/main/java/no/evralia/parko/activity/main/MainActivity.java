/*
 * Runs the main screen: it sets up the branded action bar, fills a ViewPager, locks the side
 * drawer closed and routes options-menu choices to other screens. When the facilities service
 * exists and tabs are enabled, two action bar tabs are kept in step with the pager. The last
 * chosen tab is saved to default SharedPreferences on pause and restored on create. Otherwise a
 * tab-less pager adapter is used. Menu entries are hidden or shown from ServiceDefinitionsStore
 * and FunctionalityVisibilityDeterminator checks, and a boolean intent extra is tracked through
 * onNewIntent.
 */
package no.evralia.parko.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.activity.creditcard.CCAdministrationActivity;
import no.evralia.parko.activity.facilities.pspaces.ParkingSpacesActivity;
import no.evralia.parko.activity.findcar.FindMyCarActivity;
import no.evralia.parko.activity.fragments.MainTabsFragmentAdapter;
import no.evralia.parko.activity.fragments.NoTabsFragmentAdapter;
import no.evralia.parko.activity.history.HistoryListActivity;
import no.evralia.parko.activity.imagecarousel.ParkingRulesCategoryListActivity;
import no.evralia.parko.activity.main.menu.MainMenuAdapter;
import no.evralia.parko.activity.main.menu.MenuAction;
import no.evralia.parko.activity.main.menu.MenuElement;
import no.evralia.parko.activity.settings.SettingsActivity;
import no.evralia.parko.activity.settings.SettingsActivityApi11;
import no.evralia.parko.activity.terms.TermsActivity;
import no.evralia.parko.activity.vehicle.VehicleAdminActivity;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.FunctionalityVisibilityDeterminator;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

    /**
     * Starts false and is only changed by onNewIntent and the public setter; the intent that first
     * creates the activity is never read for it.
     */
    private boolean extendRequested = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each newly delivered intent overwrites the flag, so a later intent without the extra
        // resets it to false.
        this.extendRequested = extendRequested(intent);
    }

    public boolean isExtendRequested() {
        return extendRequested;
    }

    /**
     * Overwrites whatever onNewIntent last stored; a later onNewIntent replaces this value again.
     */
    public void setExtendRequested(boolean extendRequested) {
        this.extendRequested = extendRequested;
    }

    /**
     * Assigned in onCreate by one of the two pager builders; tab callbacks and TabStateStorage use
     * it, so neither may run before onCreate has set it.
     */
    private ViewPager pager;

    /**
     * Key of the boolean intent extra read by extendRequested(Intent).
     */
    public static final String EXTRA_EXTEND_REQUESTED = "EXTRA_EXTEND_REQUESTED";

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Inner, non-static class because saveState reads the enclosing activity's pager; the selected
     * page index is kept in default shared preferences, so it survives a full restart and not just
     * a configuration change.
     */
    private class TabStateStorage {
        private final String KEY_MAIN_ACTIVITY_SELECTED_TAB = "KEY_MAIN_ACTIVITY_SELECTED_TAB";
        private final SharedPreferences sharedPreferences;

        public TabStateStorage(Context context) {
            this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        public void saveState() {
            // commit writes synchronously before returning, so the value is on disk by the time
            // onPause finishes.
            sharedPreferences.edit().putInt(KEY_MAIN_ACTIVITY_SELECTED_TAB, pager.getCurrentItem()).commit();
        }

        public int retainSelection() {
            // Returns 0, the first tab, when no selection has ever been saved.
            return sharedPreferences.getInt(KEY_MAIN_ACTIVITY_SELECTED_TAB, 0);
        }
    }

    /**
     * Only created in retainViewPagerState, which runs only in the tabs branch of onCreate;
     * onPause therefore repeats the showTabs check before using it.
     */
    private TabStateStorage tabStateStorage;

    private boolean extendRequested(Intent intent) {
        Bundle extras = intent.getExtras();
        // All three checks must pass: null extras, a missing key or an extra set to false each
        // give false; only an extra holding true gives true.
        return extras != null && extras.containsKey(EXTRA_EXTEND_REQUESTED) && extras.getBoolean(EXTRA_EXTEND_REQUESTED, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById call below looks up views in
        // it.
        setContentView(R.layout.main_activity);

        configureActionBar();
        // Order matters in the tabs branch: the pager is built before tabs are added, because
        // adding the first tab selects it and calls onTabSelected, which uses pager. The saved
        // page is restored only after both tabs exist, so the resulting onPageSelected can select
        // the matching tab.
        if (showTabs()) {
            createTabsViewPager();
            configureActionBarWithTabs();
            retainViewPagerState();
        } else {
            createNoTabsViewPager();
        }
        // Locking the drawer closed stops the user from swiping it open.
        deactivateDrawer();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // The logo replaces the icon and the title is cleared, so only the logo shows; the up
        // arrow is enabled, and a tap on it reaches goUp as android.R.id.home.
        actionBar.setIcon(getResources().getDrawable(R.drawable.ic_branded_header_logo));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(null);

    }

    private void deactivateDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * Builds the drawer toggle and fills the drawer list with the elements from
     * createMenuElements, each of which closes the drawer before starting its screen.
     */
    private void configureDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);


        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, -1, -1) {
        };

        drawerLayout.setDrawerListener(drawerToggle);

        List<MenuElement> elements = createMenuElements();

        final ListView drawerList = (ListView) findViewById(R.id.main_menu_list);
        MainMenuAdapter adapter = new MainMenuAdapter(this, elements);
        drawerList.setAdapter(adapter);
    }


    /**
     * Drawer order is payment, history, parking spaces, find my car, vehicles, settings, rules,
     * terms. History, vehicles and settings are always added; the other entries are skipped when
     * their service or visibility check fails.
     */
    private List<MenuElement> createMenuElements() {
        List<MenuElement> elements = new ArrayList<MenuElement>();
        addPayment(elements);
        addHistory(elements);
        addPSpaces(elements);
        addFindMyCar(elements);
        addVehicles(elements);
        addSettings(elements);

        addRules(elements);
        addTerms(elements);
        return elements;
    }

    private void addFindMyCar(List<MenuElement> elements) {
        if (FunctionalityVisibilityDeterminator.showFindMyCarInOptionsMenu()) {
            MenuElement findMyCar = new MenuElement();
            findMyCar.iconResource = R.drawable.ic_menu_findcar;
            findMyCar.title = getString(R.string.find_my_car_title);
            // Each drawer action closes the drawer first and then uses the same launch method as
            // the matching options-menu item, so both entry points open the same screen.
            findMyCar.action = new MenuAction() {
                @Override
                public void execute() {
                    drawerLayout.closeDrawers();
                    onFindCarOptionSelected();
                }
            };
            elements.add(findMyCar);
        }
    }

    private void onFindCarOptionSelected() {
        startActivity(new Intent(this, FindMyCarActivity.class));
    }

    private void addHistory(List<MenuElement> elements) {
        MenuElement history = new MenuElement();
        history.iconResource = R.drawable.ic_history;
        history.title = getString(R.string.history_list_title);
        history.action = new MenuAction() {
            @Override
            public void execute() {
                drawerLayout.closeDrawers();
                onHistoryOptionSelected();
            }
        };
        elements.add(history);
    }

    private void onHistoryOptionSelected() {
        startActivity(new Intent(MainActivity.this, HistoryListActivity.class));
    }

    private void addPayment(List<MenuElement> elements) {
        if (ServiceDefinitionsStore.haveCCPayService(this)) {
            MenuElement payment = new MenuElement();
            payment.iconResource = R.drawable.ic_payment;
            payment.title = getString(R.string.menu_title_payment);
            payment.action = new MenuAction() {
                @Override
                public void execute() {
                    drawerLayout.closeDrawers();
                    onCCOptionSelected();
                }
            };
            elements.add(payment);
        }
    }

    private void onCCOptionSelected() {
        startActivity(new Intent(this, CCAdministrationActivity.class));
    }

    private void addPSpaces(List<MenuElement> elements) {
        if (ServiceDefinitionsStore.havePSpacesService(this)) {
            MenuElement pSpaces = new MenuElement();
            pSpaces.iconResource = R.drawable.ic_parking;
            pSpaces.title = getString(R.string.parking_facilities_title);
            pSpaces.action = new MenuAction() {
                @Override
                public void execute() {
                    drawerLayout.closeDrawers();
                    onParkingSpacesOptionSelected();
                }
            };
            elements.add(pSpaces);
        }
    }

    private void onParkingSpacesOptionSelected() {
        startActivity(new Intent(MainActivity.this, ParkingSpacesActivity.class));
    }

    private void addVehicles(List<MenuElement> elements) {
        MenuElement vehicles = new MenuElement();
        vehicles.iconResource = R.drawable.ic_car;
        vehicles.title = getString(R.string.vehicle_admin_menu_title);
        vehicles.action = new MenuAction() {
            @Override
            public void execute() {
                drawerLayout.closeDrawers();
                onVehicleAdminOptionSelected();
            }
        };
        elements.add(vehicles);
    }

    private void onVehicleAdminOptionSelected() {
        startActivity(new Intent(MainActivity.this, VehicleAdminActivity.class));
    }

    /**
     * No icon resource is set for settings, and none for rules or terms below.
     */
    private void addSettings(List<MenuElement> elements) {
        MenuElement settings = new MenuElement();
        settings.title = getString(R.string.settings_settings);
        settings.action = new MenuAction() {
            @Override
            public void execute() {
                drawerLayout.closeDrawers();
                onSettingsOptionSelected();
            }
        };
        elements.add(settings);
    }

    private void onSettingsOptionSelected() {
        // Devices below API level 11 (Honeycomb) open SettingsActivity; level 11 and above open
        // SettingsActivityApi11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else {
            startActivity(new Intent(MainActivity.this, SettingsActivityApi11.class));
        }
    }


    private void addRules(List<MenuElement> elements) {
        if (ServiceDefinitionsStore.haveParkingRules(this)) {
            MenuElement rules = new MenuElement();
            rules.title = getString(R.string.parking_rules_title);
            rules.action = new MenuAction() {
                @Override
                public void execute() {
                    drawerLayout.closeDrawers();
                    onParkingRulesOptionSelected();
                }
            };
            elements.add(rules);
        }
    }

    private void onParkingRulesOptionSelected() {
        startActivity(new Intent(MainActivity.this, ParkingRulesCategoryListActivity.class));
    }

    private void addTerms(List<MenuElement> elements) {
        if (ServiceDefinitionsStore.haveTerms(this)) {
            MenuElement terms = new MenuElement();
            terms.title = getString(R.string.user_agreement_title);
            terms.action = new MenuAction() {
                @Override
                public void execute() {
                    drawerLayout.closeDrawers();
                    onTermsOptionSelected();
                }
            };
            elements.add(terms);
        }
    }

    private void onTermsOptionSelected() {
        startActivity(new Intent(MainActivity.this, TermsActivity.class));
    }

    /**
     * Both conditions must hold. The check runs again in onPause, so both places use the same
     * condition to decide whether tab state exists.
     */
    private boolean showTabs() {
        return ServiceDefinitionsStore.haveFacilitiesService(this)
                && FunctionalityVisibilityDeterminator.showTabsInMainActivity();
    }

    public void createTabsViewPager() {
        pager = (ViewPager) findViewById(R.id.main_view_pager);
        // Keeps pages up to two positions away from the current one alive, so with two tabs
        // neither page is destroyed while switching.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping the pager selects the matching tab, and selecting a tab moves the pager
                // in onTabSelected. Selecting the tab that is already selected goes to
                // onTabReselected, which does nothing, so the two listeners do not bounce back and
                // forth.
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });

        MainTabsFragmentAdapter tabsAdapter = new MainTabsFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(tabsAdapter);

    }

    private void configureActionBarWithTabs() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added in pager order, so tab position 0 maps to page 0 and position 1 to page
        // 1; onTabSelected relies on that index match.
        actionBar.addTab(createTab(getString(R.string.main_menu_tab_title)));
        actionBar.addTab(createTab(getString(R.string.parking_facility_tab_title)));
    }


    private ActionBar.Tab createTab(String title) {
        return getSupportActionBar().newTab().setText(title).setTabListener(this);
    }

    private void retainViewPagerState() {
        tabStateStorage = new TabStateStorage(this);
        // For example, a saved 1 moves the pager to page 1, and its page listener then selects the
        // second tab.
        pager.setCurrentItem(tabStateStorage.retainSelection());
    }

    private void createNoTabsViewPager() {
        // The tab-less pager gets no page listener and no offscreen limit, since no tabs need to
        // be kept in step with it.
        pager = (ViewPager) findViewById(R.id.main_view_pager);

        NoTabsFragmentAdapter noTabsAdapter = new NoTabsFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(noTabsAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (showTabs()) {
            // Saved on every pause, so the stored index always matches the page shown when the
            // user last left the screen.
            tabStateStorage.saveState();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The tab position is used directly as the page index; this relies on the tab order set in
        // configureActionBarWithTabs.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_dropdown_menu, menu);

        // Each check hides a menu item whose feature is unavailable, using the same checks as the
        // drawer. The inflated menu resource must contain every id looked up here, because
        // findItem returns null for an unknown id and setVisible would then throw. History and
        // settings are never hidden.
        if (!ServiceDefinitionsStore.haveParkingRules(this)) {
            final MenuItem parkingRules = menu.findItem(R.id.menu_item_prules);
            parkingRules.setVisible(false);
        }
        if (!ServiceDefinitionsStore.haveCCPayService(this)) {
            final MenuItem paymentItem = menu.findItem(R.id.menu_item_payment);
            paymentItem.setVisible(false);
        }
        if (!ServiceDefinitionsStore.havePSpacesService(this)) {
            final MenuItem pSpacesItem = menu.findItem(R.id.menu_item_pspaces);
            pSpacesItem.setVisible(false);
        }
        if (!ServiceDefinitionsStore.haveTerms(this)) {
            final MenuItem termsItem = menu.findItem(R.id.menu_item_terms);
            termsItem.setVisible(false);
        }
        if (!FunctionalityVisibilityDeterminator.showFindMyCarInOptionsMenu()){
            final MenuItem findCarItem = menu.findItem(R.id.menu_item_findcar);
            findCarItem.setVisible(false);
        }
        if (!FunctionalityVisibilityDeterminator.showVehicleAdminInOptionsMenu()){
            final MenuItem vehiclesItem = menu.findItem(R.id.menu_item_vehicles);
            vehiclesItem.setVisible(false);
        }
        // Returning true lets the inflated menu be displayed.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The short-circuit means the home item is handled by goUp alone and never reaches the
        // switch in dropDownItemSelected.
        return goUp(item) || dropDownItemSelected(item);
    }

    private boolean goUp(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Navigates to the parent activity declared for this one, through ActionBarHelper.
            ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
            return true;
        } else {
            return false;
        }
    }

    private boolean dropDownItemSelected(MenuItem item) {
        // Each known id starts its screen and returns true to mark the selection as handled; any
        // other id falls through to the framework's default handling, and its result is returned.
        switch (item.getItemId()) {
            case R.id.menu_item_payment:
                onCCOptionSelected();
                return true;
            case R.id.menu_item_history:
                onHistoryOptionSelected();
                return true;
            case R.id.menu_item_findcar:
                onFindCarOptionSelected();
                return true;
            case R.id.menu_item_pspaces:
                onParkingSpacesOptionSelected();
                return true;
            case R.id.menu_item_vehicles:
                onVehicleAdminOptionSelected();
                return true;
            case R.id.menu_item_settings:
                onSettingsOptionSelected();
                return true;
            case R.id.menu_item_prules:
                onParkingRulesOptionSelected();
                return true;
            case R.id.menu_item_terms:
                onTermsOptionSelected();
                return true;
            default:
               return super.onOptionsItemSelected(item);
        }
    }
}
