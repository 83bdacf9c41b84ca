package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * A closed polygon consisting of a list of coordinate pairs (latitude and longitude)
 */
public class TParkingZonePolygon implements Serializable {
    /**
     * A list of geographic coordinates. The coordinates must be listed counter-clockwise, and the first
     * coordinate is _not_ necessarily equal to the last coordinate. That is, the polygon is closed
     * explicitly on the server, and should be closed on the client as well when e.g. rendering the polygon.
     */
    public TGeoCoordinate coordinates[];
}
