package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Closed polygon consisting of a list of coordinate pairs (latitude and longitude). A polygon consisting of N
 * points will automatically be closed from point N to point one if this is not the case already.
 */
public class TParkingZoneRegionPolygon implements Serializable {
    /**
     * A list of geographic coordinates. The coordinates must be listed counter-clockwise
     */
    public TGeoCoordinate coordinates[];
}
