/*
 * Reply holding an array of parking facilities, with the inherited base response fields.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingFacilitiesResponse extends TBaseResponse implements Serializable {
    public TParkingFacility[] facilities;
}
