/*
 * Reply holding parking history items, with the inherited base response fields.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TParkingHistoryResponse extends TBaseResponse implements Serializable {
    public TParkingHistoryItem[] items;
}
