/*
 * Reply holding an array of parking zones, with the inherited base response fields.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingZonesResponse extends TBaseResponse implements Serializable {
    public TParkingZone zones[];
}
