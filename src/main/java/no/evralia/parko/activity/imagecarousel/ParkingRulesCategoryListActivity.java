/*
 * Lists the parking rules categories read from the stored service definitions and opens the image
 * carousel for a chosen category. onCreate sets up the list and loads the rules into the adapter.
 * It then either jumps straight to the carousel when there is exactly one category and finishes
 * itself, or shows the list or an empty view. Both the item click and the single-category jump go
 * through startActivity(ParkingRulesCategory), which builds the base image address from the rules'
 * image path.
 */
package no.evralia.parko.activity.imagecarousel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.domain.services.ClientServiceParkingRules;
import no.evralia.parko.domain.services.ParkingRulesCategory;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;

public class ParkingRulesCategoryListActivity extends ActionBarActivity {

    private static final int REQUEST_CODE_SHOW_CATEGORY = 1;

    private ParkingRulesCategoryListAdapter adapter;
    private ListView listView;
    private View emptyCategoryView;
    /**
     * Null until loadParkingRules reads it from the store in onCreate.
     */
    private ClientServiceParkingRules parkingRules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_rules_categories_list);
        configureActionBar();
        createListAdapter();
        initListView();
        bindErrorView();
        // Reads the rules only when none with categories are held yet.
        if (!hasParkingRulesCategories()) {
            loadParkingRules();
        }
        // Exactly one category skips the list: its carousel opens and this activity finishes, so
        // Back from the carousel does not return to a one-item list. Zero categories fall through
        // to the empty view.
        if (shouldRedirectToSingleCategory()) {
            redirectToFirstAvailableCategory();
        } else {
            showParkingRules();
        }
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.parking_rules_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void createListAdapter() {
        adapter = new ParkingRulesCategoryListAdapter(this);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.parking_rules_categories_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast holds because the adapter returns entries of the category list.
                ParkingRulesCategory category = (ParkingRulesCategory) adapter.getItem(position);
                startActivity(category);
            }
        });
    }

    /**
     * Opens the image carousel for a category. The base path built here ends with a separator and
     * has each category image name appended to it.
     */
    private void startActivity(ParkingRulesCategory category) {
        String baseImagePath = "https://parko.example/" + parkingRules.getImagePath() + "/";
        Intent intent = ImageCarouselActivity.createLaunchIntent(this, baseImagePath, category);
        startActivity(intent);
    }

    private void bindErrorView() {
        emptyCategoryView = findViewById(R.id.parking_rules_categories_empty);
    }

    private boolean hasParkingRulesCategories() {
        // A null rules object, a null category list and an empty list all count as having no
        // categories; size() and get(0) are called on the list only after this check.
        return parkingRules != null && parkingRules.getCategories() != null && !parkingRules.getCategories().isEmpty();
    }

    private void loadParkingRules() {
        // The adapter is updated only when categories exist; otherwise it keeps its empty list and
        // showParkingRules shows the empty view.
        parkingRules = ServiceDefinitionsStore.getParkingRulesService(this);
        if (hasParkingRulesCategories()) {
            adapter.updateCategories(parkingRules);
        }
    }

    private void showParkingRules() {
        if (!hasParkingRulesCategories()) {
            showNoCategoriesError();
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }


    private void showNoCategoriesError() {
        listView.setVisibility(View.GONE);
        emptyCategoryView.setVisibility(View.VISIBLE);
    }

    private boolean shouldRedirectToSingleCategory() {
        return hasParkingRulesCategories() && parkingRules.getCategories().size() == 1;
    }

    private void redirectToFirstAvailableCategory() {
        // Depends on loadParkingRules having already put the single category into the adapter;
        // this holds because both paths are gated by hasParkingRulesCategories.
        ParkingRulesCategory category = adapter.getFirstAvailableCategory();
        startActivity(category);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recomputes whether the list or the empty view is shown.
        if (requestCode == REQUEST_CODE_SHOW_CATEGORY) {
            showParkingRules();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home navigates up to the parent activity; every menu item is reported as handled.
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, (NavUtils.getParentActivityIntent(this)));
                break;
        }

        return true;
    }
}
