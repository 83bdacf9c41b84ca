/*
 * Drives the parking-rules flow under Robolectric, against a backend started once for the class.
 * The test signs in and checks the category list's adapter rows, waiting for the first row's icon
 * bitmap to arrive. It then clicks that row and builds an ImageCarouselActivity from the intent
 * the click started. waitForImage finds each pager page's fragment by its pager tag, checks the
 * URL the fragment was given and waits for the image to load.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.imagecarousel.ImageCarouselActivity;
import no.evralia.parko.activity.imagecarousel.ParkingRulesCategoryListActivity;

@RunWith(RobolectricTestRunner.class)
public class ParkingRulesTest {

    /**
     * The backend runs once for all tests in the class, but sign-in is still done inside the test
     * itself.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void listsCategoriesWithIconsAndPagesThroughOnesImages() throws Exception {
        TestSupport.signIn();
        // setup() takes the activity through create, start, resume and visible, so the list
        // adapter can be read straight away; the count of 3 comes from the backend's category
        // data.
        ParkingRulesCategoryListActivity activity = Robolectric.buildActivity(ParkingRulesCategoryListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.parking_rules_categories_list);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so its title and icon can be read
        // without the ListView having been laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Time limited parking", ((TextView) row.findViewById(R.id.parking_rules_category_item_title)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.parking_rules_category_item_icon);
        // The icon loads asynchronously, so waitFor polls until the ImageView's drawable is a
        // BitmapDrawable.
        TestSupport.waitFor("icon", () -> icon.getDrawable() instanceof BitmapDrawable);

        list.performItemClick(row, 0, 0);
        // Robolectric does not launch the next activity, so the intent the click started is taken
        // from the shadow and built by hand; it carries the title and image list that the carousel
        // asserts below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ImageCarouselActivity carousel = Robolectric.buildActivity(ImageCarouselActivity.class, intent).setup().get();
        assertEquals("Time limited parking", carousel.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) carousel.findViewById(R.id.image_carousel_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        waitForImage(carousel, 0, "https://parko.example/prules/time-1.png");
        // The second page is selected before it is checked, as a user swiping would do.
        pager.setCurrentItem(1);
        waitForImage(carousel, 1, "https://parko.example/prules/time-2.png");
    }

    /** The page's fragment shows the image it loaded from url. */
    private static void waitForImage(ImageCarouselActivity carousel, int page, String url) {
        Fragment fragment = carousel.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.image_carousel_view_pager + ":" + page);
        assertEquals(url, fragment.getArguments().getString("EXTRA_CURRENT_URL"));
        ImageView image = (ImageView) fragment.getView().findViewById(R.id.image_fragment_image);
        TestSupport.waitFor("image " + url, () -> image.getDrawable() instanceof BitmapDrawable);
    }
}
