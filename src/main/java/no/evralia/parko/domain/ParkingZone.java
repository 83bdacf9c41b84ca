/*
 * Serializable so that it can travel as an intent extra, which ZoneDetailsActivity reads.
 */
package no.evralia.parko.domain;

import java.io.Serializable;

public class ParkingZone implements Serializable {
    public String zoneId;
    public String name;
    public String otherInformation;
    public String priceInformation;
    /**
     * May be null; ZoneDetailsActivity checks for that before drawing or fitting bounds.
     */
    public ParkingZoneRegion[] regions;
}
