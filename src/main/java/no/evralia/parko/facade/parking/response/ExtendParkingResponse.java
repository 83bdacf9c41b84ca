/*
 * Checks whether a parking extension came out close to the length asked for: the constructor keeps
 * the old end time and the requested minutes, and isExtendedAsRequested compares these with a new
 * end time, allowing up to two minutes of difference either way.
 */
package no.evralia.parko.facade.parking.response;

import java.util.Date;

public class ExtendParkingResponse {

    private static final int PARKING_EXTENTION_DIFF_MINUTES_THRESHOLD = 2;
    private Date oldEndTime;
    private Long requestedMinutes;

    public ExtendParkingResponse(Date oldEndTime, Long requestedMinutes) {
        this.oldEndTime = oldEndTime;
        this.requestedMinutes = requestedMinutes;
    }

    public boolean isExtendedAsRequested(Date newEndTime) {
        if (oldEndTime != null && newEndTime != null) {
            // Whole minutes are taken by integer division, so seconds are dropped: old 10:00:00,
            // new 10:31:50 gives 31 minutes, and with 30 requested |31 - 30| = 1, which is within
            // the threshold. If either time is null, the check is skipped and the result is true.
            long diffMinutes = Math.abs((newEndTime.getTime() - oldEndTime.getTime())) / 1000 / 60;
            if (isTooFarFromExpected(requestedMinutes, diffMinutes)) {
                return false;
            }
        }
        return true;
    }

    private boolean isTooFarFromExpected(Long requestedMinutes, long diffMinutes) {
        return Math.abs((diffMinutes-requestedMinutes)) > PARKING_EXTENTION_DIFF_MINUTES_THRESHOLD;
    }
}
