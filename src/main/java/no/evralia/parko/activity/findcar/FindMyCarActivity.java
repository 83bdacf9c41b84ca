/*
 * Screen for saving where the car is parked and later finding it again. onCreate loads any stored
 * car through CarStorage and fills the text fields from it. It then sets up the map on fixed start
 * coordinates and starts LocationHelper. Last, it picks one of two modes from what storage holds.
 * Save mode has editable fields and a save button; find mode has read-only fields, a marker and a
 * button that opens directions. Position fixes from both LocationHelper and the map's my-location
 * listener go through onLocationChanged into currentLatLng, which saving stores along with the
 * field texts. The reset menu item clears storage and returns the screen to save mode.
 */
package no.evralia.parko.activity.findcar;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.KeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortevio.aquarius.utils.DisplayUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.utils.LocationHelper;
import no.evralia.parko.utils.LocationListener;

public class FindMyCarActivity extends ActionBarActivity implements LocationListener {

    /**
     * Starting camera target used before any position is known.
     */
    public static final double NORWAY_LATITUDE_CENTER = 66.390361;
    public static final double NORWAY_LONGITUDE_CENTER = 14.407196;
    /**
     * Used when centring on a single point. MAP_LOCATION_MAX_ZOOM_LEVEL caps the zoom after the
     * camera fits both the car and the current position.
     */
    public static final float MAP_LOCATION_ZOOM_LEVEL = 13.5f;
    public static final float MAP_LOCATION_MAX_ZOOM_LEVEL = 18F;

    private EditText noteField;
    private EditText locationField;

    private GoogleMap map;
    private Button actionButton;
    private MenuItem resetMenuItem;

    /**
     * Latest device position. It is null until the first fix, and onLocationChanged uses that null
     * to move the camera only once.
     */
    private LatLng currentLatLng;

    /**
     * Car shown in find mode. It is null when nothing is stored or after reset, and saveData
     * replaces it. Its LatLng may be null if only texts were saved.
     */
    private PositionedCar positionedCar;

    private TextView infoPanel;
    private CarStorage carStorage;

    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_my_car);

        configureActionBar();

        // Order matters. bindViews must run before retainStoredCar fills the fields. initMap must
        // set map before setCarMarker can place a marker. setFieldTags must capture the key
        // listeners before find mode sets them to null.
        bindViews();
        retainStoredCar();
        initMap();
        initLocationHelper();

        setFieldTags();

        setSaveOrFindMode();

        // Runs only below Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            traverseViewsToPreventBug();
        }

    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.find_my_car_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        this.infoPanel = (TextView) findViewById(R.id.find_my_car_location_info_text);
        this.locationField = (EditText) findViewById(R.id.find_my_car_location_field);
        this.noteField = (EditText) findViewById(R.id.find_my_car_note_field);
        this.actionButton = (Button) findViewById(R.id.find_my_car_position_button);
    }

    private void retainStoredCar() {
        // hasValidStorage reads through carStorage, so it must be created before setSaveOrFindMode
        // and the menu callbacks run.
        this.carStorage = new CarStorage(this);
        this.positionedCar = carStorage.getPositionedCar();

        if (positionedCar != null) {
            populateFieldsFromCar(positionedCar);
        }
    }

    private void populateFieldsFromCar(PositionedCar positionedCar) {
        this.locationField.setText(positionedCar.getLocationText());
        this.noteField.setText(positionedCar.getNoteText());
    }

    private void initLocationHelper() {
        this.locationHelper = new LocationHelper(this, this);
        startLocationHelper();
    }

    private void startLocationHelper() {
        // The panel shows the waiting message until onLocationChanged hides it. onResume also
        // calls this, so the message comes back on each resume.
        setInfoPanel(getString(R.string.find_my_car_waiting_for_position), R.color.parko_black_transparent_75);
        locationHelper.start();
    }

    /**
     * backgroundColor is a resource id passed to setBackgroundResource, not a colour value.
     */
    private void setInfoPanel(String message, int backgroundColor) {
        infoPanel.setVisibility(View.VISIBLE);
        infoPanel.setText(message);
        infoPanel.setBackgroundResource(backgroundColor);
    }

    // Keep the original key listeners so the fields can be made editable again
    private void setFieldTags() {
        locationField.setTag(locationField.getKeyListener());
        noteField.setTag(noteField.getKeyListener());
    }

    private void initMap() {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.find_my_car_map);

        // If getMap returns null, an error dialog appears and its button finishes the activity.
        // The later map code checks map for null or is reached only through a method that does.
        map = fragment.getMap();
        if (map != null) {
            CameraUpdate latLngMove = CameraUpdateFactory.newLatLng(new LatLng(NORWAY_LATITUDE_CENTER, NORWAY_LONGITUDE_CENTER));
            map.moveCamera(latLngMove);

            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);

            // Map location updates feed the same onLocationChanged as LocationHelper, so
            // currentLatLng holds whichever source reported last.
            map.setMyLocationEnabled(true);
            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    FindMyCarActivity.this.onLocationChanged(location);
                }
            });
        } else {
            DialogFactory.createErrorDialog(this, getString(R.string.find_my_car_error_map_unavailable), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindMyCarActivity.this.finish();

                }
            }).show();
        }
    }

    private void setSaveOrFindMode() {
        // hasValidStorage reads the preferences again rather than using positionedCar, so the mode
        // follows what is persisted.
        if (hasValidStorage()) {
            setFindCarMode();
        } else {
            setSaveCarMode();
        }
    }

    private void setSaveCarMode() {
        supportInvalidateOptionsMenu();
        actionButton.setOnClickListener(saveLocationListener());
        actionButton.setText(getString(R.string.find_my_car_button_save));
        actionButton.setVisibility(View.VISIBLE);

        setFieldsEnabled(true);
        // Restores the key listeners kept as tags in setFieldTags. Find mode sets them to null so
        // the text cannot be typed into.
        noteField.setKeyListener((KeyListener) noteField.getTag());
        locationField.setKeyListener((KeyListener) locationField.getTag());

        locationField.requestFocus();
    }

    private void setFindCarMode() {
        supportInvalidateOptionsMenu();
        actionButton.setOnClickListener(findLocationListener());
        actionButton.setText(getString(R.string.find_my_car_button_find));
        // Directions need coordinates, so the button is hidden when the stored car has only texts.
        actionButton.setVisibility(hasSavedLocation() ? View.VISIBLE : View.GONE);
        locationField.setKeyListener(null);
        noteField.setKeyListener(null);

        setFieldsEnabled(false);

        if (hasSavedLocation()) {
            setCarMarker();
        }
    }

    private void setFieldsEnabled(boolean enable) {
        locationField.setEnabled(enable);
        locationField.setFocusable(enable);
        locationField.setFocusableInTouchMode(enable);

        noteField.setEnabled(enable);
        noteField.setFocusable(enable);
        noteField.setFocusableInTouchMode(enable);
    }

    // On older platforms, make every SurfaceView in the layout transparent
    void traverseViewsToPreventBug() {
        View root = findViewById(android.R.id.content);
        traverseAndSetTransparent(root, 0);
    }

    /**
     * Walks the whole view tree recursively.
     */
    void traverseAndSetTransparent(View v, int depth) {
        // depth is passed down the recursion but never read.
        if (v instanceof SurfaceView) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int len = vg.getChildCount();
            for (int i = 0; i < len; i++) {
                View view = vg.getChildAt(i);
                traverseAndSetTransparent(view, depth + 1);
            }
        }
    }

    private View.OnClickListener saveLocationListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as storage: at least a position, a location text or a note
                // text. With no fix yet and both fields blank, the error dialog shows and nothing
                // is saved.
                if (isValidForStorage()) {
                    saveData();
                    setFindCarMode();
                } else {
                    DialogFactory.showErrorDialog(FindMyCarActivity.this, getString(R.string.find_my_car_error_validation_failed));
                }
            }
        };
    }

    private boolean isValidForStorage() {
        String locationText = locationField.getText().toString();
        String noteText = noteField.getText().toString();

        PositionedCar car = new PositionedCar(currentLatLng, locationText, noteText);

        return car.hasValidData();
    }

    private boolean hasValidStorage() {
        PositionedCar car = carStorage.getPositionedCar();
        return car != null && car.hasValidData();
    }

    private View.OnClickListener findLocationListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The find button is visible only when hasSavedLocation is true, so latLng here is
                // non-null.
                LatLng latLng = positionedCar.getLatLng();
                // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale, so a
                // latitude prints as 59.911491 and not 59,911491. %f always prints six decimals.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
                        latLng.latitude, latLng.longitude, getString(R.string.find_my_car_your_car_is_here));

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri)));
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.find_my_car_menu, menu);
        // Stored for onPrepareOptionsMenu, which toggles the item's visibility.
        this.resetMenuItem = menu.findItem(R.id.find_my_car_action_reset);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retVal = true;
        // The reset item is visible only while storage holds a valid car; returning false then
        // also keeps the menu from being shown.
        if (hasValidStorage()) {
            resetMenuItem.setVisible(true);
        } else {
            resetMenuItem.setVisible(false);
            retVal = false;
        }

        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
                break;

            case R.id.find_my_car_action_reset:
                reset();
                break;
        }
        return true;
    }

    private void reset() {
        // positionedCar is cleared before animateToCenter, so the camera goes back to the current
        // position alone, or does not move if there is no fix yet.
        positionedCar = null;
        carStorage.removePositionedCar();
        if (map != null) {
            map.clear();
        }
        clearFields();
        setSaveCarMode();
        supportInvalidateOptionsMenu();
        animateToCenter();
    }

    @Override
    public void onLocationServicesDisabled() {
        // Each failure callback stops the helper and shows a red panel. onResume starts the helper
        // again.
        locationHelper.stop();
        setInfoPanelError(getString(R.string.find_my_car_location_disabled));

    }

    private void setInfoPanelError(String message) {
        setInfoPanel(message, R.color.parko_red_light_transparent_75);
    }

    @Override
    public void onLocationFailed() {
        locationHelper.stop();
        setInfoPanelError(getString(R.string.find_my_car_error_can_not_find_location));
    }

    @Override
    public void onLocationServicesUnavailable() {
        locationHelper.stop();
        setInfoPanelError(getString(R.string.find_my_car_location_unavailable));

    }

    @Override
    public void onLocationChanged(Location location) {
        // The check must be made before currentLatLng is overwritten. For example, fixes A, B, C
        // animate the camera only on A.
        boolean isFirstLocation = currentLatLng == null;
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Any fix hides the panel, including one that arrives after an error message.
        infoPanel.setVisibility(View.GONE);
        if (isFirstLocation) {
            animateToCenter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationHelper.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationHelper();
    }

    private void animateToCenter() {
        if (map == null) {
            return;
        }
        // With a saved position the camera fits both points; otherwise it centres on currentLatLng
        // at MAP_LOCATION_ZOOM_LEVEL.
        if (hasSavedLocation()) {
            showSavedAndCurrentLocation();
        } else {
            showCurrentLocation();
        }
    }

    private void showCurrentLocation() {
        if (currentLatLng != null) {
            CameraUpdate latLngMove = CameraUpdateFactory.newLatLngZoom(currentLatLng, MAP_LOCATION_ZOOM_LEVEL);
            map.animateCamera(latLngMove);
        }
    }

    private void showSavedAndCurrentLocation() {
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        latLngBuilder.include(positionedCar.getLatLng());
        latLngBuilder.include(currentLatLng);

        LatLngBounds bounds = latLngBuilder.build();
        // Fits the bounds to the full screen size in pixels, with 75 dp of padding converted to
        // pixels.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, DisplayUtils.dpToPixels(getResources(), 75));

        map.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Runs only when the fit animation completes; a cancelled animation leaves the
                // zoom as it is.
                zoomOutToMax();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void zoomOutToMax() {
        // Lowers the fitted zoom to at most MAP_LOCATION_MAX_ZOOM_LEVEL and never raises it. For
        // example, a car metres away may fit at about 20, which becomes 18, while a fitted 12
        // stays 12.
        float zoom = map.getCameraPosition().zoom;
        if(zoom > MAP_LOCATION_MAX_ZOOM_LEVEL) {
            zoom = MAP_LOCATION_MAX_ZOOM_LEVEL;
        }

        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    private void setCarMarker() {
        if (map == null) {
            return;
        }
        // Called only when hasSavedLocation is true, so the position is non-null. Markers are not
        // removed here; reset clears them with map.clear.
        map.addMarker(new MarkerOptions().
                position(positionedCar.getLatLng()).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin)));


        CameraUpdate latLngMove = CameraUpdateFactory.newLatLng(new LatLng(positionedCar.getLatLng().latitude, positionedCar.getLatLng().longitude));

        // Jumps to the car at once, then animates only the zoom, so the zoom ends centred on the
        // car.
        map.moveCamera(latLngMove);

        map.animateCamera(CameraUpdateFactory.zoomTo(MAP_LOCATION_ZOOM_LEVEL));
    }

    private void clearFields() {
        locationField.setText("");
        noteField.setText("");
    }

    private void saveData() {
        String locationText = locationField.getText().toString();
        String noteText = noteField.getText().toString();

        // currentLatLng may still be null without a fix, which saves a car with texts only and
        // puts the screen in find mode with the button hidden.
        positionedCar = new PositionedCar(currentLatLng, locationText, noteText);
        carStorage.persistPositionedCar(positionedCar);
    }

    private boolean hasSavedLocation() {
        // A car restored with texts only counts as stored but not as a saved location.
        return positionedCar != null && positionedCar.getLatLng() != null;
    }

}
