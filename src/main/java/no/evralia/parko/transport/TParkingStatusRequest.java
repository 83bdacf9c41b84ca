/*
 * Asks for the status of the parking with the given id.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TParkingStatusRequest implements Serializable {
    public String parkingId;
}
