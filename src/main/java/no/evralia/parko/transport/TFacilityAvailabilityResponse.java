/*
 * Reply listing facility availability entries, alongside the fields inherited from TBaseResponse.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TFacilityAvailabilityResponse extends TBaseResponse implements Serializable {
    public TFacilityAvailability[] facilities;
}
