/*
 * Screen where the user starts a parking: they enter a registration number and a numeric zone,
 * choose an end time in ExtendParkingActivity, and a StartParkingTask sends the request through
 * ParkingFacade. Fields are prefilled from Settings and VehicleAdminStorage, and zone suggestions
 * arrive asynchronously through onZoneSuggestions. When zone assist is shown, LocationHelper
 * supplies a position, FindZoneTask resolves it to a zone, and a confirm dialog copies that zone
 * into the field. A single progressDialog field serves the zone fetch, the position lookup and the
 * parking start, and each flow dismisses the previous dialog before creating its own. Users
 * without a credit card may be sent through the card agreement and registration screens via
 * onActivityResult.
 */
package no.evralia.parko.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.activity.creditcard.CCAddActivity;
import no.evralia.parko.activity.creditcard.CCAgreementActivity;
import no.evralia.parko.activity.creditcard.CCEditActivity;
import no.evralia.parko.activity.vehicle.VehicleAdminStorage;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.domain.ParkingZone;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.PaymentException;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.facade.parking.zones.ParkingZoneCallback;
import no.evralia.parko.facade.parking.zones.ParkingZoneFacade;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.parking.FindZoneService;
import no.evralia.parko.service.countdown.CountDownManager;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.DateTimeFormatter;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.utils.FunctionalityVisibilityDeterminator;
import no.evralia.parko.utils.LicencePlateFormatter;
import no.evralia.parko.utils.LocationHelper;
import no.evralia.parko.utils.LocationListener;
import no.evralia.parko.views.ParkoAlertDialog;
import no.evralia.parko.views.ParkoProgressDialog;
import no.evralia.parko.views.input.EditTextButton;
import no.evralia.parko.views.input.ParkingZoneField;
import no.evralia.parko.views.input.RegNumberField;

public class StartParkingActivity extends ActionBarActivity implements ParkingZoneCallback, LocationListener {

    ////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////

    public static final int REQUEST_EXTENTION_TIME = 1;
    /**
     * Request codes for the credit card flow. A successful agreement chains into CCAddActivity
     * under REQUEST_CC_REGISTER, whose result only matters for the non-OK branch of
     * onActivityResult.
     */
    private static final int REQUEST_CC_AGREEMENT = 2;
    private static final int REQUEST_CC_REGISTER = 3;

    ////////////////////////////////////////////////////////////////
    // Private data members
    ////////////////////////////////////////////////////////////////

    private ParkoErrorHandler errorHandler;
    private CountDownManager countDownManager;
    private ParkingZoneFacade parkingZoneFacade;

    private RegNumberField regNumberField;
    private ParkingZoneField zoneField;
    private Button startButton;
    private EditTextButton endTimeField;

    private LocationHelper locationHelper;
    /**
     * Shared by the zone fetch, the position lookup and the parking start. It is replaced only
     * after dismissProgressDialog, so no earlier dialog stays on screen without a reference.
     */
    private ParkoProgressDialog progressDialog;

    /**
     * Set only from the ExtendParkingActivity result. It is 0 until then, and a tap on the start
     * button sends whatever value it currently holds.
     */
    private long durationMinutes;


    ////////////////////////////////////////////////////////////////
    // UI events
    ////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_parking);

        configureActionBar();

        errorHandler = new ParkoErrorHandler(this);
        countDownManager = CountDownManager.getInstance(this);
        parkingZoneFacade = new ParkingZoneFacade(this, this);

        bindViews();
        configureFields();

        // Runs after the fields are configured, so the card prompt appears over a fully populated
        // screen.
        showCCDialogIfNecessary();
    }

    private void configureActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.actionbar_title_start_parking));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void showCCDialogIfNecessary() {
        Settings settings = Settings.getInstance(this);
        // Prompts only when no card is stored locally and the service definitions offer card
        // payment.
        if (!settings.haveCreditCard() && ServiceDefinitionsStore.haveCCPayService(this)) {
            DialogFactory.showRegisterCreditCardDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An OK result from the agreement screen opens CCAddActivity in
                    // onActivityResult.
                    Intent intent = new Intent(StartParkingActivity.this, CCAgreementActivity.class);
                    startActivityForResult(intent, REQUEST_CC_AGREEMENT);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining the card prompt closes this screen.
                    finish();
                }
            });
        }
    }

    private void bindViews() {
        regNumberField = (RegNumberField) findViewById(R.id.start_parking_regnumber_field);
        zoneField = (ParkingZoneField) findViewById(R.id.start_parking_zone_field);
        configureZoneLabel();
        bindParkingButtons();
        bindFindZoneButton();
    }

    private void configureZoneLabel() {
        final TextView zoneLabel = (TextView) findViewById(R.id.start_parking_zone_label);
        zoneLabel.setText(getString(R.string.start_parking_label_zone));
    }

    private void bindFindZoneButton() {
        final ImageView findZoneButton = (ImageView) findViewById(R.id.start_parking_zone_find_position);
        // Hidden when zone assist is off. The listener is still attached, but a view that is gone
        // receives no clicks.
        if (!FunctionalityVisibilityDeterminator.showZoneAssist()) {
            findZoneButton.setVisibility(View.GONE);
        }
        findZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFindingZone();
            }
        });
    }

    private void startFindingZone() {
        // Removes any open progress dialog before the reference is overwritten.
        dismissProgressDialog();
        progressDialog = new ParkoProgressDialog(this, getString(R.string.StartParkingWaitingForPosition));
        progressDialog.show();
        // Stops an earlier helper so that only one LocationHelper reports to this activity at a
        // time.
        if (locationHelper != null) {
            locationHelper.stop();
        }
        locationHelper = new LocationHelper(this, this);
        locationHelper.start();
    }

    @Override
    public void onLocationServicesDisabled() {
        stopLocationServiceWithError(R.string.find_my_car_location_disabled);
    }

    /**
     * Shared by the three location failure callbacks, which differ only in the message shown after
     * the dialog is closed and the helper stopped.
     */
    private void stopLocationServiceWithError(final int resId) {
        dismissProgressDialog();
        locationHelper.stop();
        final String message = getString(resId);
        DialogFactory.showErrorDialog(this, message);
    }

    @Override
    public void onLocationFailed() {
        stopLocationServiceWithError(R.string.find_my_car_error_can_not_find_location);
    }

    @Override
    public void onLocationServicesUnavailable() {
        stopLocationServiceWithError(R.string.find_my_car_location_unavailable);
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Keeps the waiting dialog and changes its text. The helper stops after the first fix, so
        // each lookup runs only one FindZoneTask.
        progressDialog.setMessage(getString(R.string.StartParkingFindingZone));
        locationHelper.stop();
        findZoneTask = new FindZoneTask();
        findZoneTask.execute(location);
    }

    private void handleFoundZone(final ParkingZone zone) {
        // A null zone with no exception means the position matched no zone; only an info dialog is
        // shown.
        if (zone == null) {
            DialogFactory.createInfoDialog(this, getString(R.string.StartParkingDidNotFindZone), null).show();
        } else {
            String foundZoneMessage = getFoundZoneMessage(zone);
            DialogFactory.createConfirmDialog(this, foundZoneMessage, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The field changes only when the user confirms the found zone.
                    zoneField.setText(zone.zoneId);
                }
            }, null).show();
        }
    }

    private String getFoundZoneMessage(final ParkingZone zone) {
        final String baseText = getString(R.string.StartParkingZoneFoundMessage);
        // The zone id is substituted into the format placeholder of the localized message.
        return String.format(baseText, zone.zoneId);
    }

    private void bindParkingButtons() {
        endTimeField = (EditTextButton) findViewById(R.id.start_parking_button_set_endtime);
        endTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEndTime();
            }
        });


        startButton = (Button) findViewById(R.id.start_parking_button_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with an empty field show an error instead of starting.
                if (hasValidInput()) {
                    startParking();
                } else {
                    DialogFactory.showErrorDialog(StartParkingActivity.this, getString(R.string.common_invalid_input));
                }
            }
        });
    }

    private boolean hasValidInput() {
        // Only checks that both fields are non-empty; the content is not validated here.
        if (TextUtils.isEmpty(zoneField.getText())) {
            return false;
        }
        if (TextUtils.isEmpty(regNumberField.getText())) {
            return false;
        }
        return true;
    }

    private void requestEndTime() {
        Intent intent = new Intent(this, ExtendParkingActivity.class);
        // Marks the request as being for a new parking rather than an extension.
        intent.putExtra(ExtendParkingActivity.EXTRA_IS_NEW_PARKING, true);
        startActivityForResult(intent, REQUEST_EXTENTION_TIME);
    }

    private StartParkingTask startParkingTask;

    private void startParking() {
        showProgress(getString(R.string.progress_parking_start));
        // Field values are read on the UI thread before the background work starts. The
        // registration number is normalized the same way as in saveRegNoSuggestion.
        startParkingTask = new StartParkingTask(zoneField.getText().toString(), LicencePlateFormatter.normalize(regNumberField.getText().toString()));
        // durationMinutes is the single task parameter, read as index 0 in doInBackground.
        startParkingTask.execute(durationMinutes);
    }

    ////////////////////////////////////////////////////////////////
    // Configuration
    ////////////////////////////////////////////////////////////////

    private void configureFields() {
        // Suggestions are attached before the default number is filled in. The zone field accepts
        // only numeric input.
        setFieldKeyListeners();
        setRecentRegNumbers();
        setDefaultRegNumber();
        setLastUsedZone();
        requestZoneSuggestions();
        zoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void setFieldKeyListeners() {
        zoneField.setOnKeyListener(createOnKeyListener());
        regNumberField.setOnKeyListener(createOnKeyListener());
    }

    private View.OnKeyListener createOnKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key release, Enter in the registration field moves focus to the zone field,
                // and Enter in the zone field hides the keyboard and the suggestion list. The
                // Enter key press is also consumed, so neither field handles Enter itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (v == regNumberField) {
                        zoneField.requestFocus();
                    } else if (v == zoneField) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(zoneField.getWindowToken(), 0);
                        zoneField.dismissSuggestions();
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Moves focus to the start button each time the window regains focus, for example
            // after a dialog closes or another activity returns.
            startButton.requestFocus();
        }
    }

    private void setDefaultRegNumber() {
        VehicleAdminStorage storage = new VehicleAdminStorage(this);
        String defaultRegNumber = storage.getDefault();
        // The cursor is placed after the prefilled text.
        if (defaultRegNumber != null) {
            regNumberField.setText(defaultRegNumber);
            regNumberField.setSelection(defaultRegNumber.length());
        }
    }

    private void setLastUsedZone() {
        Settings settings = Settings.getInstance(this);
        List<String> suggestions = settings.getParkingZoneSuggestions();
        // The first stored zone suggestion becomes the prefilled zone; with none stored the field
        // stays empty.
        if (!suggestions.isEmpty()) {
            zoneField.setText(suggestions.get(0));
        }
    }

    private void requestZoneSuggestions() {
        boolean zoneServiceEnabled = ServiceDefinitionsStore.isZoneSuggestionsAvailable(this);
        if (zoneServiceEnabled) {
            // The blocking dialog is shown only when nothing is cached, but the zones are still
            // requested. onZoneSuggestions dismisses the dialog.
            if (!parkingZoneFacade.hasCachedZones()) {
                showProgress(getString(R.string.start_parking_fetching_zones));
            }
            parkingZoneFacade.requestZones();
        }
    }

    private void setRecentRegNumbers() {
        Settings settings = Settings.getInstance(this);
        List<String> regNoSuggestions = settings.getRegNumberSuggestions();
        regNumberField.setRegNumbers(regNoSuggestions);
        setRegNumberCompoundDrawable(regNoSuggestions);
    }

    private void setRegNumberCompoundDrawable(final List<String> regNumberSuggestions) {
        Drawable drawable = null;
        // The expander icon appears with at least one stored number. Zones need more than one
        // entry, as in setZoneCompoundDrawable.
        if (regNumberSuggestions != null && !regNumberSuggestions.isEmpty()) {
            drawable = getResources().getDrawable(R.drawable.ic_expander_down_gray);
        }
        regNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    ////////////////////////////////////////////////////////////////
    // Activity lifecycle
    ////////////////////////////////////////////////////////////////

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a zone found after
        // pause is dropped without any dialog. A parking start is not cancelled here: the server
        // may already have started it, so its result is delivered even while paused.
        dismissProgressDialog();
        cancelFindZoneTask();
        // Zone requests run only from onCreate, so a request stopped here is not restarted on
        // resume.
        parkingZoneFacade.stop();
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    private void cancelFindZoneTask() {
        if (findZoneTask != null) {
            // Passing true interrupts the background thread if the task is already running.
            findZoneTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the screen is gone, a parking start result can no longer be shown.
        if (startParkingTask != null) {
            startParkingTask.cancel(true);
        }
    }

    private void onParkingStarted() {
        Parking parking = Settings.getInstance(this).getCurrentParking();
        // The parking is read back from Settings rather than from the task. An eternal parking
        // shows a success dialog before closing, while any other parking closes the screen at
        // once.
        if (parking.isEternal()) {
            showEternalParkingDialog();
        } else {
            finish();
        }
    }

    private void showEternalParkingDialog() {
        DialogFactory.createSuccessDialog(
                this,
                getString(R.string.parking_started_eternal),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }


    ////////////////////////////////////////////////////////////////
    // Event listeners
    ////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled end time or card screen, re-runs the card
        // check, which prompts again while no card is stored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CC_AGREEMENT) {
                Intent intent = new Intent(this, CCAddActivity.class);
                startActivityForResult(intent, REQUEST_CC_REGISTER); // Don't care about this request code
            } else if (requestCode == REQUEST_EXTENTION_TIME && data.hasExtra(ExtendParkingActivity.EXTRA_EXTENSION_MINUTES)) {
                long minutes = data.getLongExtra(ExtendParkingActivity.EXTRA_EXTENSION_MINUTES, 0);
                // Choosing an end time also starts the parking right away, provided both fields
                // are filled.
                durationMinutes = minutes;
                setEndTimeText(minutes);
                if (hasValidInput()) {
                    startParking();
                } else {
                    DialogFactory.showErrorDialog(this, getString(R.string.common_invalid_input));
                }
            }
        } else {
            showCCDialogIfNecessary();
        }
    }

    private void setEndTimeText(long minutes) {
        final long millis = System.currentTimeMillis();
        // Counts from the moment the result arrives. For 90 minutes, 90 * 60 * 1000 = 5,400,000 ms
        // is added to the current time before formatting.
        final long endTime = millis + (minutes * 60 * 1000);
        final CharSequence formatted = DateTimeFormatter.formatDateTime(endTime);
        endTimeField.setText(formatted.toString());
    }

    /**
     * Unlike the position dialog, this one is not cancellable, so it stays up until the zone fetch
     * or parking start ends, or until onPause dismisses it.
     */
    private void showProgress(final String message) {
        dismissProgressDialog();
        progressDialog = new ParkoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void handleError(final Exception caught) {
        // Payment errors get dedicated dialogs by error code; all other exceptions go to the
        // shared error handler.
        if (caught instanceof PaymentException) {
            handlePaymentException((PaymentException) caught);
        } else {
            errorHandler.handleError(caught);
        }
    }

    private void handlePaymentException(PaymentException exception) {
        if (exception.errorCode.equals("PAYMENT_METHOD_EXPIRED")) {
            onPaymentExpired();
        } else if (exception.errorCode.equals("PAYMENT_METHOD_NOT_FOUND")) {
            onPaymentNotFound();
        }
    }

    public void onPaymentExpired() {
        ParkoAlertDialog alertDialog = new ParkoAlertDialog(this);
        alertDialog.setMessage(getString(R.string.start_parking_payment_expired_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.no), null);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartParkingActivity.this, CCEditActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    public void onPaymentNotFound() {
        // The local card is cleared and the settings are written to the server before the user
        // decides whether to add a new card.
        wipeCreditCardFromCloud();
        ParkoAlertDialog alertDialog = new ParkoAlertDialog(this);
        alertDialog.setMessage(getString(R.string.start_parking_payment_not_found_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.no), null);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartParkingActivity.this, CCAddActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    private void wipeCreditCardFromCloud() {
        Settings settings = Settings.getInstance(this);
        settings.setCreditCard(null);
        UserSettingsFacade facade = new UserSettingsFacade(settings, null);
        facade.writeToServer();
    }

    ////////////////////////////////////////////////////////////////
    // Parking logic
    ////////////////////////////////////////////////////////////////


    private void startCountDownService() {
        countDownManager.startService();
    }

    private void saveRegNoSuggestion() {
        // An empty normalized number is not stored.
        String regNoStr = LicencePlateFormatter.normalize(regNumberField.getText().toString());
        if (regNoStr.length() > 0) {
            Settings settings = Settings.getInstance(this);
            settings.addRegNumberSuggestion(regNoStr);
        }
    }

    ////////////////////////////////////////////////////////////////
    // Menu
    ////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigates to the parent activity. The method reports every menu item as
                // handled.
                ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
        }
        return true;
    }


    ////////////////////////////////////////////////////////////////
    // Zone lookup
    ////////////////////////////////////////////////////////////////

    @Override
    public void onZoneSuggestions(final List<ParkingZone> parkingZones) {
        // A null list leaves the suggestions unchanged, but the fetch dialog is dismissed either
        // way.
        if (parkingZones != null) {
            setZoneCompoundDrawable(parkingZones);
            zoneField.setZoneSuggestions(parkingZones);
        }
        dismissProgressDialog();
    }

    private void setZoneCompoundDrawable(final List<ParkingZone> zones) {
        Drawable drawable = null;
        // The expander icon is shown only when there is more than one zone to choose from.
        if (zones != null && zones.size() > 1) {
            drawable = getResources().getDrawable(R.drawable.ic_expander_down_gray);
        }
        zoneField.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private FindZoneTask findZoneTask;

    private class FindZoneTask extends AsyncTask<Location, Void, ParkingZone> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background work.
         */
        private Exception exception;

        @Override
        protected ParkingZone doInBackground(final Location... params) {
            // Reset at the start of each run, so onPostExecute sees only this run's failure.
            exception = null;
            ParkingZone foundZone = null;
            Settings settings = Settings.getInstance(StartParkingActivity.this);
            FindZoneService findZoneService = new FindZoneService(settings);
            try {
                // params[0] is the single location passed to execute in onLocationChanged.
                foundZone = findZoneService.findZoneForPosition(params[0]);
            } catch (RequestExecutorException e) {
                exception = e;
            }
            return foundZone;
        }

        @Override
        protected void onPostExecute(final ParkingZone zone) {
            // Closes the position dialog whatever the outcome.
            dismissProgressDialog();
            if (exception == null) {
                handleFoundZone(zone);
            } else {
                final ParkoErrorHandler zoneErrorHandler = new ParkoErrorHandler(StartParkingActivity.this);
                zoneErrorHandler.handleError(exception);
            }
        }
    }


    private class StartParkingTask extends AsyncTask<Long, Void, Void> {

        /**
         * zone and regNumber are the values captured when the task was created; caught holds any
         * request failure for onPostExecute.
         */
        private final String zone;
        private final String regNumber;
        private Exception caught;
        private ParkingFacade facade;

        private StartParkingTask(final String zone, final String regNumber) {
            this.zone = zone;
            this.regNumber = regNumber;
            facade = new ParkingFacade(StartParkingActivity.this);
        }

        @Override
        protected Void doInBackground(Long... durationMinutes) {
            // Reset at the start of each run, so onPostExecute sees only this run's failure.
            caught = null;
            try {
                facade.startParking(zone, regNumber, durationMinutes[0]);
            } catch (RequestExecutorException e) {
                caught = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            dismissProgressDialog();
            // The number is saved as a suggestion even when the start fails.
            saveRegNoSuggestion();
            if (caught != null) {
                handleError(caught);
            } else {
                // The countdown service is started before onParkingStarted reads the current
                // parking from Settings.
                startCountDownService();
                onParkingStarted();
            }
        }


    }
}
