/*
 * Describes the latest parking by its id, vehicle registration number, zone and seconds remaining,
 * plus the inherited base response fields.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TMostRecentParkingResponse extends TBaseResponse implements Serializable {
    public String parkingId;
    public String regNo;
    public String zoneId;
    public Long totalSecondsRemaining;
}
