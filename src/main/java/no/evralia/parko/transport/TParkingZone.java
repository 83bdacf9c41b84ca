/*
 * One zone with its id, name, other information and price text, and the regions that outline it.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * A parking zone element
 */
public class TParkingZone implements Serializable {
    public String zoneId;

    public String name;

    public String otherInformation;

    public String priceInformation;


    public TParkingZoneRegion regions[];
}
