/*
 * One area of a zone: an outer polygon with zero or more hole polygons cut out of it.
 */
package no.evralia.parko.domain;

import java.io.Serializable;

public class ParkingZoneRegion implements Serializable {
    public ParkingZoneRegionPolygon outline;
    public ParkingZoneRegionPolygon[] holes;
}
