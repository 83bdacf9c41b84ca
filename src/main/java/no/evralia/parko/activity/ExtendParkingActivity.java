/*
 * Lets the user choose a parking duration, either to extend the current parking or to set a new
 * one, and returns the chosen whole minutes to the caller as an activity result. The
 * ParkingTimeChanger view holds the selection: for an existing parking it is given that parking,
 * otherwise its end time is refreshed every 30 seconds by a Handler loop while the screen is
 * resumed. A clock and time zone receiver lives from onCreate to onDestroy and hides the
 * out-of-sync indicator, while a parking change receiver lives from onResume to onPause and
 * updates the changer and that indicator.
 */
package no.evralia.parko.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.service.countdown.CountDownService;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.CheckParkingStatusReceiver;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.views.ParkingTimeChanger;

public class ExtendParkingActivity extends ActionBarActivity {

    /**
     * Long extra in the result intent, set only when the chosen minutes are above zero.
     */
    public static final String EXTRA_EXTENSION_MINUTES = "EXTRA_EXTENSION_MINUTES";
    /**
     * Boolean extra from the caller; when absent isNewParking reads false, meaning extend mode.
     */
    public static final String EXTRA_IS_NEW_PARKING = "EXTRA_IS_NEW_PARKING";
    /**
     * 30 000 ms between end-time refreshes.
     */
    private static final long PARKING_TIME_REFRESH_MS = TimeUnit.SECONDS.toMillis(30);
    private CheckParkingStatusReceiver checkParkingStatusReceiver;
    private Handler handler;
    private ParkingTimeChanger parkingTimeChanger;
    private TextView outOfSyncElement;

    private BroadcastReceiver parkingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // COUNT_DOWN broadcasts are received but ignored here.
            if (Settings.ACTION_PARKING_CHANGED.equals(intent.getAction())) {
                // Parking changes re-sync the time changer and re-read the out-of-sync flag from
                // Settings.
                parkingTimeChanger.onTotalChanged(true);
                setOutOfSyncVisibility();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extend_parking);
        configureActionBar();
        setTimeChanger();
        setSaveButton();
        setOutOfSyncElement();
        handler = new Handler();

        checkParkingStatusReceiver = new CheckParkingStatusReceiver() {
            @Override
            protected void onChange() {
                // Only hides the indicator; the next setOutOfSyncVisibility call shows it again if
                // Settings still flags the clock as out of sync.
                outOfSyncElement.setVisibility(View.GONE);
            }
        };

        // Kept registered until onDestroy, so clock changes are heard even while paused.
        registerReceiver(checkParkingStatusReceiver, createTimeChangeIntentFilter());
    }

    private void configureActionBar() {
        final String title;
        if (!isNewParking()) {
            title = getString(R.string.actionbar_title_extend_parking_time);
        } else {
            title = getString(R.string.actionbar_title_set_parking_time);
        }

        ActionBar ab = getSupportActionBar();
        ab.setTitle(title);
        ab.setHomeButtonEnabled(true);
    }

    private IntentFilter createTimeChangeIntentFilter() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        f.addAction(Intent.ACTION_TIME_CHANGED);
        return f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(checkParkingStatusReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Parking parking = Settings.getInstance(this).getCurrentParking();
        // Extend mode with a stored parking binds it to the changer; new parking, or extend mode
        // with no current parking, starts the periodic end-time refresh instead.
        if (parking != null && !isNewParking()) {
            parkingTimeChanger.setParking(parking);
        } else {
            doAndContinueParkingTimeRefresh();
        }
        setOutOfSyncVisibility();
        // Registered on each resume and balanced by the unregister in onPause.
        registerParkingChangedReceiver();
    }

    private boolean isNewParking() {
        return getIntent().getBooleanExtra(EXTRA_IS_NEW_PARKING, false);
    }

    private void scheduleParkingTimeRefresh() {
        // Each run posts the next one 30 seconds later, so the loop continues until onPause
        // removes all callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doAndContinueParkingTimeRefresh();
            }
        }, PARKING_TIME_REFRESH_MS);
    }

    private void doAndContinueParkingTimeRefresh() {
        // Refreshes at once, then schedules the next pass.
        parkingTimeChanger.refreshEndTime();
        scheduleParkingTimeRefresh();
    }


    private void setTimeChanger() {
        parkingTimeChanger = (ParkingTimeChanger) findViewById(R.id.extend_parking_time_changer);
    }

    private void setSaveButton() {
        Button saveButton = (Button) findViewById(R.id.extend_parking_button_start);
        if (isNewParking()) {
            saveButton.setText(R.string.main_menu_start_parking);
        } else {
            saveButton.setText(getString(R.string.extend_parking_save_button));
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero minutes finish without setResult, so the caller receives the default
                // RESULT_CANCELED and no extra.
                final long extensionMinutes = getExtensionMinutes();

                if (extensionMinutes > 0) {
                    setResult(RESULT_OK, getIntentWithExtensionMinutes());
                }

                finish();
            }
        });
    }

    private Intent getIntentWithExtensionMinutes() {
        // Recomputes the minutes from the changer; called from the click handler, it yields the
        // same value checked there.
        final long extensionMinutes = getExtensionMinutes();

        Intent result = new Intent();
        result.putExtra(EXTRA_EXTENSION_MINUTES, extensionMinutes);
        return result;
    }

    private long getExtensionMinutes() {
        // Integer division truncates: 150 000 ms gives 150 s and then 2 minutes; anything under 60
        // 000 ms gives 0.
        return parkingTimeChanger.getExtendMs() / 1000L / 60L;
    }

    private void setOutOfSyncElement() {
        outOfSyncElement = (TextView) findViewById(R.id.extend_parking_sync_issue_indicator);

        outOfSyncElement.setText(getString(R.string.out_of_sync_indicator_text));
        outOfSyncElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.createOutOfSyncDialog(ExtendParkingActivity.this).show();
            }
        });
    }

    private void setOutOfSyncVisibility() {
        // Re-read from Settings on every call rather than cached.
        final boolean timeIsOutOfSync = Settings.getInstance(this).isClientTimeOutOfSync();
        outOfSyncElement.setVisibility(timeIsOutOfSync ? View.VISIBLE : View.GONE);
    }

    private void registerParkingChangedReceiver() {
        IntentFilter f = new IntentFilter();
        // Count-down broadcasts reach the receiver too, but it acts only on parking changes.
        f.addAction(CountDownService.ACTION_COUNT_DOWN_BROADCAST);
        f.addAction(Settings.ACTION_PARKING_CHANGED);
        registerReceiver(parkingChangedReceiver, f);
    }

    @Override
    public void onBackPressed() {
        // With nothing below this screen in the task, back restarts the auth flow through the
        // reset intent instead of leaving the app.
        if (isTaskRoot()) {
            startActivity(AuthActivity.createLaunchByResetIntent(this));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the end-time refresh again.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(parkingChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up goes through ActionBarHelper with the parent activity intent; every item, handled or
        // not, is reported as consumed by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
        }

        return true;
    }
}
