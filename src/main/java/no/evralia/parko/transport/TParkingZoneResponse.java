/*
 * Reply holding a single parking zone, with the inherited base response fields.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingZoneResponse extends TBaseResponse implements Serializable {
    public TParkingZone parkingZone;
}
