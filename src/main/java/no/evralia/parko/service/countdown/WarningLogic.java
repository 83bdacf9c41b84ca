/*
 * Decides when to show or withdraw the expiration warning for a timed parking. Each call compares
 * the time left with the threshold from Settings. A warning is shown once per pair of parking id
 * and threshold, and that pair is remembered in warnedParkingId and warnedThreshold. When the
 * warning condition stops holding, for example after the stop is confirmed, the setting is turned
 * off or the time is extended, a shown warning is cancelled and the marker cleared, so a later
 * crossing warns again.
 */
package no.evralia.parko.service.countdown;

import no.evralia.parko.domain.Parking;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.ParkoNotificationManager;

class WarningLogic {
    private final Settings settings;
    private final ParkoNotificationManager notificationManager;
    private String warnedParkingId;
    private long warnedThreshold;

    public WarningLogic(Settings settings, ParkoNotificationManager notificationManager) {
        this.settings = settings;
        this.notificationManager = notificationManager;
    }

    public void showNotificationIfNecessary(Parking activeParking, long millisUntilFinished) {
        long threshold = settings.getExpirationNotificationThresholdMs();
        String parkingId = activeParking.parkingId;
        boolean alreadyWarned = hasLastWarnedWithIdAtThreshold(parkingId, threshold);
        boolean timeToShowNotification = !activeParking.isStopConfirmed() &&
                isTimeToShowNotification(activeParking.isEternal(), threshold, millisUntilFinished);
        // Example: threshold 600,000 with 590,000 left shows the warning and marks it; 589,000 on
        // the next tick does nothing; changing the threshold to 300,000 makes the check false, so
        // the warning is cancelled and the marker reset.
        if (!alreadyWarned && timeToShowNotification) {
            notificationManager.showNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRATION_WARNING);
            markShownIdAndThreshold(threshold, parkingId);
        } else if ((warnedParkingId != null) && !timeToShowNotification) {
            notificationManager.cancel(ParkoNotificationManager.NOTIFICATION_ID_EXPIRATION_WARNING);
            resetShownMarker();
        }
    }

    private void markShownIdAndThreshold(long threshold, String parkingId) {
        warnedThreshold = threshold;
        warnedParkingId = parkingId;
    }

    private void resetShownMarker() {
        // Clearing only the id is enough, because hasLastWarnedWithIdAtThreshold needs a non-null
        // id.
        warnedParkingId = null;
    }

    private boolean isTimeToShowNotification(boolean eternalParking, long threshold, long millisUntilFinished) {
        boolean settingEnabled = settings.getShowExpirationNotification();

        return settingEnabled && !eternalParking && millisUntilFinished <= threshold;
    }

    private boolean hasLastWarnedWithIdAtThreshold(String parkingId, long threshold) {
        return warnedParkingId != null && warnedThreshold == threshold &&
                warnedParkingId.equals(parkingId);
    }
}
