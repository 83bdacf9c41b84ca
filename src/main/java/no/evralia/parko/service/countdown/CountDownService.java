/*
 * Service that runs the timer for the current parking stored in Settings. On creation it listens
 * for parking-changed broadcasts, loads the parking and starts either a one-second CountDownTimer
 * toward endTime or, for eternal parkings, a self-reposting Handler runnable that counts elapsed
 * time up. Each tick runs WarningLogic, updates the notification and broadcasts the value;
 * reaching zero triggers a server status check. ParkingStatusTask also checks status at start, and
 * the check is rescheduled five minutes later while the parking stays live. An ended or
 * stop-confirmed parking gets marked, the change is broadcast and the service stops itself.
 */
package no.evralia.parko.service.countdown;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import no.evralia.parko.domain.Parking;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.facade.parking.response.ParkingStatusResponse;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.ParkoLog;
import no.evralia.parko.utils.ParkoNotificationManager;

public class CountDownService extends Service {
    /**
     * Delay between server status checks.
     */
    private static final long FIVE_MINUTES_MS = TimeUnit.SECONDS.toMillis(300);

    /**
     * The long in this extra is time left for timed parkings, elapsed time for eternal ones, and 0
     * once the parking has ended.
     */
    public static final String EXTRA_BROADCAST_COUNTDOWN_MILLIS = "EXTRA_BROADCAST_COUNTDOWN_MILLIS";
    public static final String ACTION_COUNT_DOWN_BROADCAST = "PACKAGE_NAME.ACTION_COUNT_DOWN_BROADCAST";

    private ParkoNotificationManager notificationManager;
    private Parking activeParking;
    private ParkoLog logger = new ParkoLog();
    /**
     * For eternal parkings this holds elapsed time; onParkingStatusFailed uses it to decide
     * whether to end the parking or retry.
     */
    private long millisRemaining = 0;
    private CountDownTimer countDownTimer;
    private Handler handler;
    private Runnable statusRequestRunnable;
    private Runnable countUpRunnable;
    private Settings settings;
    private WarningLogic warningLogic;

    private BroadcastReceiver parkingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Settings.ACTION_PARKING_CHANGED)) {
                setActiveParking();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerParkingChangedReceiver();
        logger.d("CountDownService.onCreate()");
        statusRequestRunnable = new Runnable() {
            @Override
            public void run() {
                checkParkingStatus();
            }
        };
        notificationManager = new ParkoNotificationManager(this);
        handler = new Handler();
        settings = Settings.getInstance(this);
        warningLogic = new WarningLogic(settings, notificationManager);
        // Order: start counting from stored data, ask the server right away, then queue the next
        // check five minutes out.
        setActiveParking();
        checkParkingStatus();
        scheduleParkingStatusCheck();
    }

    private void setActiveParking() {
        activeParking = settings.getCurrentParking();
        // A parking whose stop is already confirmed gets no timer.
        if (activeParking != null && !activeParking.isStopConfirmed()) {
            setCountDown();
        }
    }

    private void scheduleParkingStatusCheck() {
        handler.postDelayed(statusRequestRunnable, FIVE_MINUTES_MS);
    }

    private void checkParkingStatus() {
        Parking parking = settings.getCurrentParking();
        if (parking != null) {
            // With no stored parking, no task runs, so no reply reschedules the next check.
            new ParkingStatusTask(this).execute(parking.parkingId);
            logger.d("CountDownService: checking status for parking " + parking.parkingId);
        }
    }

    private void registerParkingChangedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Settings.ACTION_PARKING_CHANGED);
        registerReceiver(parkingChangedReceiver, filter);
    }

    private void setCountDown() {
        startCounter();
        updateCountDownNotification();
    }

    private void updateCountDownNotification() {
        notificationManager.updateCountDownNotification(settings.getCurrentParking(), millisRemaining);
    }

    private void startCounter() {
        // False for an inactive or expired timed parking; the service then does not enter the
        // foreground, and the timers already running are left as they are.
        if (updateMillisRemaining()) {
            startForeground(ParkoNotificationManager.NOTIFICATION_ID_COUNTDOWN,
                    notificationManager.getCountDownNotification());
            // Cancelling the old CountDownTimer keeps a parking change from producing two sets of
            // ticks.
            cancelExistingCountDown();
            if (activeParking.isEternal()) {
                // Stops the running count-up chain before a new one starts.
                handler.removeCallbacks(countUpRunnable);
                initCountUpRunnable();
                continueCountUp();
            } else {
                // Stops any count-up chain left over when an eternal parking is replaced by a
                // timed one.
                handler.removeCallbacks(countUpRunnable);
                continueCountDown();
            }
        }
    }

    private void cancelExistingCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Example: endTime 12:00:00 at 11:59:30 gives 30,000 ms and true; an eternal start at 11:00
     * seen at 11:10 gives 600,000 and true; an inactive parking returns false and leaves the value
     * unchanged.
     */
    private boolean updateMillisRemaining() {
        boolean remaining = false;
        if (activeParking.isActive()) {
            if (!activeParking.isEternal()) {
                millisRemaining = activeParking.endTime.getTime() - System.currentTimeMillis();
            } else {
                millisRemaining = System.currentTimeMillis() - activeParking.startTime.getTime();
            }
            if ((millisRemaining > 0) || activeParking.isEternal()) remaining = true;
        }
        return remaining;
    }

    private void initCountUpRunnable() {
        countUpRunnable = new Runnable() {
            @Override
            public void run() {
                // Elapsed time goes down the same path as a countdown value; WarningLogic never
                // warns for eternal parkings, so only the notification and broadcast use it.
                onCountDownUpdated(System.currentTimeMillis() - activeParking.startTime.getTime());
                // Each run posts itself again, so the chain continues until removeCallbacks ends
                // it.
                continueCountUp();
            }
        };
    }

    private void continueCountDown() {
        // The timer only paces the ticks; each onTick recomputes the time left from
        // activeParking.endTime and clamps it at 0.
        countDownTimer = new CountDownTimer(millisRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Date endTime = activeParking.endTime;
                final long millisUntilEnd = Math.max(0, endTime.getTime() - System.currentTimeMillis());
                onCountDownUpdated(millisUntilEnd);
                // Stops further ticks once the end is reached.
                if (millisUntilEnd == 0) cancel();
            }

            @Override
            public void onFinish() {
                onCountDownUpdated(0);
            }
        }.start();
    }

    private void continueCountUp() {
        handler.postDelayed(countUpRunnable, 1000);
    }

    /**
     * Exceptions from the warning, notification or broadcast steps are caught and logged, so they
     * do not escape the timer or Handler callback; an exception skips the steps after it,
     * including the broadcast.
     */
    private void onCountDownUpdated(long millisUntilFinished) {
        try {
            this.millisRemaining = millisUntilFinished;
            warningLogic.showNotificationIfNecessary(activeParking, millisUntilFinished);
            if (millisUntilFinished <= 0) {
                // At zero the service asks the server instead of ending the parking locally; the
                // reply decides what happens next.
                checkParkingStatus();
            } else {
                notificationManager.updateCountDown(millisUntilFinished);
            }
            broadcastCountDown(millisUntilFinished);
        } catch (Exception e) {
            logger.w("Exception in CountDownService.onCountDownUpdated: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        logger.d("CountDownService.onDestroy()");
        handler.removeCallbacks(statusRequestRunnable);
        handler.removeCallbacks(countUpRunnable);
        unregisterReceiver(parkingChangedReceiver);
        // Removes any expiration warning still showing once the service is gone.
        notificationManager.cancel(ParkoNotificationManager.NOTIFICATION_ID_EXPIRATION_WARNING);
        stopForeground(true);
        cancelCountDown();
        super.onDestroy();
    }

    private void cancelCountDown() {
        cancelExistingCountDown();
        this.millisRemaining = 0;
    }

    private void broadcastCountDown(long millis) {
        Intent intent = new Intent();
        intent.setAction(ACTION_COUNT_DOWN_BROADCAST);
        intent.putExtra(EXTRA_BROADCAST_COUNTDOWN_MILLIS, millis);
        sendBroadcast(intent);
    }

    /**
     * Order: broadcast 0, mark the stop and show the expired notice if not yet confirmed, end the
     * count-up chain, announce the parking change, cancel the timer, then stop the service.
     */
    private void onParkingEndedConfirmed() {
        this.millisRemaining = 0;
        broadcastCountDown(this.millisRemaining);
        Parking currentParking = settings.getCurrentParking();
        if (!currentParking.isStopConfirmed()) {
            notificationManager.showNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRED);
            currentParking.setStopConfirmed(true);
            settings.setCurrentParking(currentParking);
        }
        handler.removeCallbacks(countUpRunnable);
        broadcastParkingChanged();
        cancelCountDown();
        stopSelf();
    }

    private void broadcastParkingChanged() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_PARKING_CHANGED);
        sendBroadcast(intent);
    }

    private void handleLiveParkingFromServer(Parking parking, Long totalSecondsRemaining) {
        // Read before setCurrentParking overwrites the stored parking.
        boolean stopWasConfirmed = settings.getCurrentParking().isStopConfirmed();
        // Example: 120 seconds from the server moves endTime to about two minutes from now, and
        // setActiveParking restarts the counter from it.
        parking.updateEndTimeFromNow(totalSecondsRemaining);
        settings.setCurrentParking(parking);
        // A null remaining time counts as still live.
        if ((totalSecondsRemaining != null && totalSecondsRemaining <= 0)) {
            if (!stopWasConfirmed) {
                notificationManager.showNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRED);
            }
            onParkingEndedConfirmed();
        } else {
            setActiveParking();
        }
        scheduleParkingStatusCheck();
    }

    private void stopParkingWithoutConfirmation() {
        logger.w("CountDownService.stopParkingWithoutConfirmation()");
        onParkingEndedConfirmed();
    }

    private void onParkingStatusFailed() {
        // Zero means the local timer has run out, so the parking ends without server confirmation;
        // while time remains, or for eternal parkings where this holds elapsed time, the check is
        // retried in five minutes.
        if (millisRemaining <= 0) {
            stopParkingWithoutConfirmation();
        } else {
            scheduleParkingStatusCheck();
        }
    }

    private void onParkingStatusReceived(ParkingStatusResponse response) {
        Parking parking = settings.getCurrentParking();
        // A reply for a different parking is ignored, and this path does not reschedule the next
        // check.
        if (response.hasSameValidId(parking.parkingId)) {
            if (!parking.isStopConfirmed()) {
                handleLiveParkingFromServer(parking, response.getTotalSecondsRemaining());
            } else {
                onParkingEndedConfirmed();
            }
        }
    }

    private class ParkingStatusTask extends AsyncTask<String, Void, ParkingStatusResponse> {
        private ParkingFacade facade;
        /**
         * Reset on each run so onPostExecute, on the UI thread, can tell failure from success.
         */
        private Exception caught;

        private ParkingStatusTask(Context context) {
            this.facade = new ParkingFacade(context);
        }

        @Override
        protected ParkingStatusResponse doInBackground(String... params) {
            ParkingStatusResponse response = null;
            caught = null;
            try {
                response = facade.requestStatus(params[0]);
            } catch (Exception e) {
                caught = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ParkingStatusResponse parkingStatusResponse) {
            if (caught != null) {
                onParkingStatusFailed();
            } else {
                onParkingStatusReceived(parkingStatusResponse);
            }
        }
    }
}
