/*
 * Asks to stop the parking with the given id.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TStopParkingRequest implements Serializable {
    public String parkingId;
}
