/*
 * Pages horizontally through the images of one parking rules category, with one ImageFragment per
 * page. createLaunchIntent packs the category title, its image names and a base URL into the
 * intent. onCreate reads these back from the saved state when there is one, otherwise from the
 * intent, before it sets up the action bar and the pager. onSaveInstanceState writes them out
 * again under the same keys. Each page's full image address is the base URL followed by one image
 * name.
 */
package no.evralia.parko.activity.imagecarousel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.domain.services.ParkingRulesCategory;

public class ImageCarouselActivity extends ActionBarActivity {

    /**
     * These keys serve both as intent extras and as saved-state keys, so readBundleOrIntent uses
     * one set of names for both sources.
     */
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_IMAGE_URLS = "EXTRA_IMAGE_URLS";
    private static final String EXTRA_BASE_IMAGE_URL = "EXTRA_BASE_IMAGE_URL";
    private String[] imageUrls;
    private String baseImageUrl;
    private String actionBarText;

    /**
     * The intent carries everything this screen needs; readBundleOrIntent reads the image names
     * back as a string array.
     */
    public static Intent createLaunchIntent(Context context, String baseImagePath, ParkingRulesCategory category) {
        Intent intent = new Intent(context, ImageCarouselActivity.class);
        intent.putExtra(EXTRA_TITLE, category.getTitle());
        intent.putExtra(EXTRA_IMAGE_URLS, category.getImages());
        intent.putExtra(EXTRA_BASE_IMAGE_URL, baseImagePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before configureActionBar, which sets the title read here, and before the pager
        // adapter is used, because its getCount and getItem read the image fields.
        readBundleOrIntent(savedInstanceState);
        configureActionBar();

        setContentView(R.layout.image_carousel);
        ViewPager viewPager = (ViewPager) findViewById(R.id.image_carousel_view_pager);
        viewPager.setAdapter(new ImageFragmentAdapter(getSupportFragmentManager()));
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(actionBarText);
    }

    private void readBundleOrIntent(Bundle savedInstanceState) {
        // After a recreation the saved state takes precedence over the intent; both hold the same
        // three values.
        if (savedInstanceState != null) {
            actionBarText = savedInstanceState.getString(EXTRA_TITLE);
            imageUrls = savedInstanceState.getStringArray(EXTRA_IMAGE_URLS);
            baseImageUrl = savedInstanceState.getString(EXTRA_BASE_IMAGE_URL);
        } else {
            Intent intent = getIntent();
            actionBarText = intent.getStringExtra(EXTRA_TITLE);
            imageUrls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
            baseImageUrl = intent.getStringExtra(EXTRA_BASE_IMAGE_URL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the three values under the same keys that readBundleOrIntent looks up.
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TITLE, actionBarText);
        outState.putStringArray(EXTRA_IMAGE_URLS, imageUrls);
        outState.putString(EXTRA_BASE_IMAGE_URL, baseImageUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home navigates up to the parent activity; every menu item is reported as
                // handled.
                ActionBarHelper.navigateUp(this, (NavUtils.getParentActivityIntent(this)));
                break;
        }

        return true;
    }

    /**
     * Page count and content come straight from the image name array; FragmentPagerAdapter keeps
     * the fragments it creates in the fragment manager, so getItem is only asked for pages that
     * have no fragment yet.
     */
    public class ImageFragmentAdapter extends FragmentPagerAdapter {
        public ImageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Plain concatenation: a base of "base/rules/" and a name "a.png" give
            // "base/rules/a.png", so the base has to end with a separator.
            return ImageFragment.newInstance(baseImageUrl + imageUrls[position]);
        }
    }

}
