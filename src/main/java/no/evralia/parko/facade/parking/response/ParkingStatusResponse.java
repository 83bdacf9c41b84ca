/*
 * Holds a parking id and its remaining seconds, and tells whether another id matches this one.
 */
package no.evralia.parko.facade.parking.response;

public class ParkingStatusResponse {

    private final String parkingId;
    private final Long totalSecondsRemaining;

    public ParkingStatusResponse(String parkingId, Long totalSecondsRemaining) {
        this.parkingId = parkingId;
        this.totalSecondsRemaining = totalSecondsRemaining;
    }

    public boolean hasSameValidId(String otherId) {
        // Both ids must be non-null, so two null ids never count as the same.
        return parkingId != null && otherId!=null && parkingId.equals(otherId);
    }

    public Long getTotalSecondsRemaining() {
        return totalSecondsRemaining;
    }
}
