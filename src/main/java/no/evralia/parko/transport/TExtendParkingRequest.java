/*
 * Asks to lengthen the parking with the given id by a number of minutes.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TExtendParkingRequest implements Serializable {
    public String parkingId;
    public long timeExtensionMinutes;
}
