package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * A coordinate entry in WGS84 format. Latitudes are defined by the interval [-90, 90],
 * while longitudes are defined by [-180, 180]. This format is the default when sending
 * coordinates in the CoordinateList argument.
 */
public class TGeoCoordinate implements Serializable {
    /**
     * Latitude in double precision in the range: [-90, 90]
     */
    public Double lat;

    /**
     * Longitude in double precision in the range: [-180, 180]
     */
    public Double lon;
}
