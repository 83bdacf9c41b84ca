package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * A {@link TParkingZone} is defined by one or more regions
 */
public class TParkingZoneRegion implements Serializable {
    /**
     * Outer polygon covering a zone. This must be provided.
     */
    public TParkingZonePolygon outerPolygon;

    /**
     * Null, one, or more hole polygons within the outer polygon. This can be 'null' or a list.
     */
    public TParkingZonePolygon interiorPolygons[];
}
