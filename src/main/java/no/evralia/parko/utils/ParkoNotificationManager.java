/*
 * Builds and posts the three notifications of a parking: an ongoing countdown, an expiration
 * warning and an expired notice. Their ids come from a sum over the partner ID, so each partner
 * build uses its own ids. updateCountDownNotification caches the title from the parking's
 * registration number; updateCountDown then rebuilds the countdown with the formatted remaining
 * time and posts it, so the title must be cached first or it is null. The warning and expired
 * notices are rebuilt each time they are shown. Taps open MainActivity, either plainly or with the
 * extend extra; the expired notice offers extending only when the stored extension threshold is
 * positive.
 */
package no.evralia.parko.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import no.evralia.parko.BuildConfig;
import no.evralia.parko.R;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;

public class ParkoNotificationManager {
    /**
     * Example: a partner ID of "AB" gives 65 + 66 = 131, so the ids are 132, 133 and 134.
     */
    public static final int NOTIFICATION_ID_COUNTDOWN = getPartnerInteger() + 1;
    public static final int NOTIFICATION_ID_EXPIRATION_WARNING = getPartnerInteger() + 2;
    public static final int NOTIFICATION_ID_EXPIRED = getPartnerInteger() + 3;

    /**
     * Distinct request codes keep the plain and extend PendingIntents apart; with one code,
     * FLAG_UPDATE_CURRENT would make them the same intent with the last extras.
     */
    private static final int REQUEST_SHOW_MAIN = getPartnerInteger() + 1;
    private static final int REQUEST_SHOW_EXTEND = getPartnerInteger() + 2;

    private Notification countDownNotification;
    private Notification expirationNotification;
    private Notification parkingExpiredNotification;

    private PendingIntent mainMenuIntent;
    private PendingIntent extendParkingIntent;

    private String countDownNotificationTitle;
    private NotificationManager notificationManager;
    private Context context;

    public ParkoNotificationManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Both PendingIntents are recreated on every build; an id matching none of the three leaves
     * every notification field unchanged.
     */
    private void buildNotification(int notificationId, String ticker, String title, String text) {
        setPendingIntents();

        if (notificationId == NOTIFICATION_ID_COUNTDOWN) {
            countDownNotification = buildNotification(ticker, title, text, mainMenuIntent);
            // Sets the timestamp field to 0 instead of the build time.
            countDownNotification.when = 0;
            configureCountDownNotification();
        } else if (notificationId == NOTIFICATION_ID_EXPIRATION_WARNING) {
            expirationNotification = buildNotification(ticker, title, text, extendParkingIntent);
            configureAutoCancelNotification(expirationNotification);
        } else if (notificationId == NOTIFICATION_ID_EXPIRED) {
            // With a threshold of 0 or less a tap just opens the main screen, matching the empty
            // text set in buildParkingExpiredNotification.
            parkingExpiredNotification = buildNotification(ticker, title, text, extendAfterExpirationAllowed() ? extendParkingIntent : mainMenuIntent);
            configureAutoCancelNotification(parkingExpiredNotification);
        }
    }

    private void setPendingIntents() {
        Intent start = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity and removes activities above it
        // instead of stacking a new one.
        start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainMenuIntent = PendingIntent.getActivity(context, REQUEST_SHOW_MAIN, start, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent extend = new Intent(context, MainActivity.class);
        // Tells MainActivity that the extend flow was requested.
        extend.putExtra(MainActivity.EXTRA_EXTEND_REQUESTED, true);
        extend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        extendParkingIntent = PendingIntent.getActivity(context, REQUEST_SHOW_EXTEND, extend, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Notification buildNotification(String ticker, String title, String text, PendingIntent pendingIntent) {
        return new NotificationCompat.Builder(context)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_branded_launcher))
                .getNotification();
    }

    private void configureCountDownNotification() {
        // Ongoing keeps the user from swiping the countdown away; alert-once plays the sound only
        // when the notification is first posted, not on each per-tick re-post with the same id.
        countDownNotification.flags += Notification.FLAG_ONLY_ALERT_ONCE;
        countDownNotification.flags += Notification.FLAG_ONGOING_EVENT;
        countDownNotification.defaults |= Notification.DEFAULT_SOUND;
    }

    private void configureAutoCancelNotification(Notification notification) {
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;    // Note this is not additive. FLAGS MUST BE SET!
        notification.defaults |= Notification.DEFAULT_SOUND;
    }

    /**
     * The countdown is posted as last built, while the other two are rebuilt here first; any other
     * id is ignored.
     */
    public void showNotification(int notificationId) {
        if (notificationId == NOTIFICATION_ID_COUNTDOWN) {
            notificationManager.notify(NOTIFICATION_ID_COUNTDOWN, countDownNotification);
        } else if (notificationId == NOTIFICATION_ID_EXPIRATION_WARNING) {
            buildExpirationNotification();
            notificationManager.notify(NOTIFICATION_ID_EXPIRATION_WARNING, expirationNotification);
        } else if (notificationId == NOTIFICATION_ID_EXPIRED) {
            buildParkingExpiredNotification();
            notificationManager.notify(NOTIFICATION_ID_EXPIRED, parkingExpiredNotification);
        }
    }

    private void buildExpirationNotification() {
        buildNotification(NOTIFICATION_ID_EXPIRATION_WARNING,
                context.getString(R.string.parking_notification_ticker),
                context.getString(R.string.parking_notification_about_to_expire),
                context.getString(R.string.parking_notification_click_to_extend));
    }

    public void updateCountDownNotification(Parking activeParking,long millisUntilFinished) {
        // A null parking is ignored, and a finite parking whose end time has passed is not
        // refreshed, e.g. endTime one second ago gives a difference below zero.
        if (activeParking == null) return;
        if (activeParking.isEternal() || activeParking.endTime.getTime() - System.currentTimeMillis() > 0) {
            countDownNotificationTitle = context.getString(R.string.parking_notification_countdown_title, activeParking.regNo);
            // Built once with empty text so the field exists; updateCountDown below rebuilds it
            // anyway with the time filled in.
            if (countDownNotification == null) {
                buildCountDownNotification(countDownNotificationTitle, "");
            }
            updateCountDown(millisUntilFinished);
        }
    }

    private void buildCountDownNotification(String title, String text) {
        buildNotification(NOTIFICATION_ID_COUNTDOWN,
                context.getString(R.string.parking_notification_ticker),
                title, text);
    }

    private void buildParkingExpiredNotification() {
        String title = context.getString(R.string.parking_notification_expired);
        String text = "";
        if (extendAfterExpirationAllowed()) {
            text = context.getString(R.string.parking_notification_click_to_extend);
        }
        buildNotification(NOTIFICATION_ID_EXPIRED,
                context.getString(R.string.parking_notification_ticker),
                title, text);
    }

    public void updateCountDown(long millisUntilFinished) {
        // Rebuilds the whole notification on every tick, using the title cached by
        // updateCountDownNotification.
        buildCountDownNotification(countDownNotificationTitle, DateTimeFormatter.formatCountDown(millisUntilFinished));
        showNotification(NOTIFICATION_ID_COUNTDOWN);
    }

    public void cancelExpiredNotificationIfNecessary(boolean wasStopConfirmed) {
        // The expired notice is removed only when the stop was not confirmed; a confirmed stop
        // leaves it in place.
        if (!wasStopConfirmed) {
            cancel(NOTIFICATION_ID_EXPIRED);
        }
    }

    public void cancel(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * Returns the countdown, building it with the cached title and empty text if no update has run
     * yet.
     */
    public Notification getCountDownNotification() {
        //  when the first countdown update has not yet been called
        if (countDownNotification == null) {
            buildCountDownNotification(countDownNotificationTitle, "");
        }
        return countDownNotification;
    }

    private boolean extendAfterExpirationAllowed() {
        // A threshold of 0 or below turns off extending after expiry.
        return ServiceDefinitionsStore.getExtentionThresholdMs(context) > 0;
    }

    private static int getPartnerInteger() {
        // An empty partner ID gives 0, so the ids become 1, 2 and 3.
        int result = 0;
        String partnerId = BuildConfig.PARTNER_ID;
        for (int i = 0; i < partnerId.length(); i++) {
            result += partnerId.charAt(i);
        }

        return result;
    }

}
