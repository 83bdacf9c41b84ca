/*
 * Reports a parking's id, vehicle registration number, zone and remaining seconds, plus the
 * inherited base response fields.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingStatusResponse extends TBaseResponse implements Serializable {
    public String parkingId;

    /**
     * The vehicle registration number for this parking
     */
    public String regNo;

    public String zoneId;

    /**
     * Boxed Long, so it may be null.
     */
    public Long totalSecondsRemaining;
}
