/*
 * Shows the details of one parking facility passed in through the launching intent. onCreate sets
 * up the action bar and layout, reads the facility from the extras, fills the name, address,
 * description and price views, and starts an image download when the facility has an image. The
 * facility field is shared by every later step, so it must be set before bind, loadImageAsync and
 * the menu callbacks run. The options menu offers navigation only when the facility has
 * coordinates, and the image download is cancelled in onDestroy.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.domain.ParkingFacility;
import no.evralia.parko.utils.DownloadBitmapTask;

public class ParkingFacilityActivity extends ActionBarActivity {

    /**
     * Extra key under which the facility is stored as a Serializable; createLaunchIntent writes it
     * and readFacility reads it back.
     */
    public static final String EXTRA_FACILITY = "EXTRA_FACILITY";

    private ParkingFacility facility;
    private DownloadImageTask imageTask;

    /**
     * Builds the intent to open this screen; launching through it puts the facility extra in
     * place, which the rest of the activity reads.
     */
    public static Intent createLaunchIntent(Context context, ParkingFacility facility) {
        Intent launchIntent = new Intent(context, ParkingFacilityActivity.class);

        launchIntent.putExtra(EXTRA_FACILITY, facility);

        return launchIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView; it only touches the support action bar, not the content
        // views.
        configureActionBar();
        setContentView(R.layout.parking_facility);

        // Reads the facility before any binding, since bind and loadImageAsync dereference it.
        readFacility();
        bind();
        loadImageAsync();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(getString(R.string.parking_facility_details));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Leaves facility null when the intent has no extras or lacks the key.
     */
    private void readFacility() {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey(EXTRA_FACILITY)) {
            facility = (ParkingFacility) extras.getSerializable(EXTRA_FACILITY);
        }
    }

    private void bind() {
        bindName();
        bindAddress();
        bindDescription();
        bindPriceInfo();
    }

    private void bindName() {
        TextView nameView = (TextView) findViewById(R.id.facility_details_name);

        nameView.setText(facility.name);
    }

    private void bindAddress() {
        TextView addressView = (TextView) findViewById(R.id.facility_details_address);

        if (TextUtils.isEmpty(facility.address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setText(facility.address);
        }

        // The listener is set even when the view is hidden; a hidden view takes no clicks, so
        // navigation only happens from a visible address.
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation by address text uses the address string itself, not coordinates.
                GeoNavigation.navigateTo(ParkingFacilityActivity.this, facility.address, facility.name);
            }
        });
    }

    private void bindDescription() {
        TextView descriptionView = (TextView) findViewById(R.id.facility_details_description);

        if (TextUtils.isEmpty(facility.description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(facility.description);
        }
    }

    private void bindPriceInfo() {
        TextView priceInfoView = (TextView) findViewById(R.id.facility_details_price_info);

        // The header and the price view are shown or hidden together, so a price header never
        // appears without its text.
        if (!TextUtils.isEmpty(facility.priceInformation)) {
            priceInfoView.setText(facility.priceInformation);
        } else {
            View headerView = findViewById(R.id.facility_details_price_header);

            headerView.setVisibility(View.GONE);
            priceInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * With an image, the header ImageView stays hidden until the download finishes; without one,
     * the whole image layout is removed.
     */
    private void loadImageAsync() {
        if (facility.hasImage()) {
            ImageView imageView = (ImageView) findViewById(R.id.facility_details_header_image);
            imageView.setVisibility(View.GONE);
            imageTask = new DownloadImageTask(imageView);
            imageTask.execute(facility.getImageUrl());
        } else {
            View imageLayout = findViewById(R.id.facility_details_image_layout);
            imageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageTask != null) {
            // Stops the image download when the activity goes away. The download is started only
            // from onCreate, so it keeps running while the activity is merely in the background.
            imageTask.cancel(true);
        }
    }

    private class DownloadImageTask extends DownloadBitmapTask {

        public DownloadImageTask(ImageView imageView) {
            super(imageView);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The base class handles the result first; the fade and progress-bar hiding below only
            // follow when a bitmap arrived, so on a null result the progress bar stays visible and
            // the image stays hidden.
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                // Fade the downloaded header image in
                imageView.setVisibility(View.VISIBLE);
                // Opacity goes from 0 to 1 over 350 ms, slowing toward the end.
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(350);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                imageView.startAnimation(fadeIn);

                hideProgressBar();
            }
        }
    }

    private void hideProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.facility_details_progress_view);
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showMenu = false;

        // Returning false keeps the menu from being shown, so the navigate item can only be chosen
        // when the facility has coordinates.
        if (facility.hasLatLng()) {
            getMenuInflater().inflate(R.menu.facility, menu);
            showMenu = true;
        }

        return showMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
                break;

            case R.id.facility_navigate:
                // Unlike the address click, this navigates by coordinates.
                GeoNavigation.navigateTo(this, facility.getLatLng(), facility.name);
                break;

            default:
                // Items not handled here go to the framework, and its result is returned.
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
