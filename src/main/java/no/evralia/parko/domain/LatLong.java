/*
 * Serializable latitude and longitude pair, which ZoneDetailsActivity converts to map LatLng
 * values.
 */
package no.evralia.parko.domain;

import java.io.Serializable;

public class LatLong implements Serializable {
    public double lat;
    public double lon;
}
