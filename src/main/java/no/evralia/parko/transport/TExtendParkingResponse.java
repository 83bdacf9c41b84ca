/*
 * Reply to an extension, giving the parking id and the remaining time in seconds.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TExtendParkingResponse extends TBaseResponse implements Serializable {
    public String parkingId;
    public Long totalSecondsRemaining;
}
