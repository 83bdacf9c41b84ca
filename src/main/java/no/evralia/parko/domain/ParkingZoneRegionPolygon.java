/*
 * Ordered corner points of one polygon ring.
 */
package no.evralia.parko.domain;

import java.io.Serializable;

public class ParkingZoneRegionPolygon implements Serializable {
    public LatLong[] coordinates;
}
