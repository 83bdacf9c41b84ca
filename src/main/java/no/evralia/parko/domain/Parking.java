/*
 * Classifies a parking against the clock. It is active while its end time lies in the future or it
 * has no end time. It has ended from the end time up to, but not including, end plus the
 * threshold, and it has expired from then on. An eternal parking (start set, end null) is never
 * ended or expired.
 */
package no.evralia.parko.domain;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Parking extends BaseParking {
    /**
     * The threshold is in milliseconds because it is added to getTime(). For example, with an end
     * of 12:00:00 and a threshold of 60000, the parking has ended until 12:00:59.999 and has
     * expired from 12:01:00.
     */
    private final int parkingExpirationThreshold;
    private boolean stopConfirmed;

    public Parking(int parkingExpirationThreshold) {
        this.parkingExpirationThreshold = parkingExpirationThreshold;
    }

    public boolean isActive() {
        return isEternal() || currentMillisIsActive();
    }

    private boolean currentMillisIsActive() {
        return endTime.getTime() > currentMillis();
    }

    public boolean hasEnded() {
        return !isEternal() && currentMillisIsWithinEndTimePeriod();
    }

    private boolean currentMillisIsWithinEndTimePeriod() {
        final long endMillis = endTime.getTime();
        final long expireMillis = getExpireStartMillis();
        return currentMillisIsWithin(endMillis, expireMillis);
    }

    private long getExpireStartMillis() {
        return endTime.getTime() + parkingExpirationThreshold;
    }

    private boolean currentMillisIsWithin(long start, long endExclusive) {
        final long now = currentMillis();
        return start <= now && now < endExclusive;
    }

    public boolean hasExpired() {
        return !isEternal() && currentMillisIsExpired();
    }

    private boolean currentMillisIsExpired() {
        return getExpireStartMillis() <= currentMillis();
    }

    /**
     * Once the stop is confirmed, now is at least endTime, so a device clock behind the end time
     * still reports the parking as not active.
     */
    private long currentMillis() {
        long now = System.currentTimeMillis();
        if (stopConfirmed) {
            now = Math.max(now, endTime.getTime());
        }
        return now;
    }

    public boolean isEternal() {
        return startTime != null && endTime == null;
    }

    public void setEternal() {
        endTime = null;
    }

    /**
     * A null value makes the parking eternal. A value of zero or less puts endTime at or before
     * now and marks the stop confirmed, so a value of 0 reads as ended at once.
     */
    public void updateEndTimeFromNow(Long secondsRemaining) {
        if (secondsRemaining == null) {
            setEternal();
        } else {
            endTime = new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(secondsRemaining));
            setStopConfirmed(secondsRemaining <= 0);
        }
    }

    public boolean isStopConfirmed() {
        return stopConfirmed;
    }

    public void setStopConfirmed(boolean stopConfirmed) {
        this.stopConfirmed = stopConfirmed;
    }
}
