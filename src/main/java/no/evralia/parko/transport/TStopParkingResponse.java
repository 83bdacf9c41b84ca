/*
 * Reply to a stop, carrying only the fields inherited from TBaseResponse.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TStopParkingResponse extends TBaseResponse implements Serializable {
}
