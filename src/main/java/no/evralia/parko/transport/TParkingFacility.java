/*
 * Describes one facility by its text, image link, position, price text, capacity, availability,
 * trend and a notification.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Optional information about a parking facility
 */
public class TParkingFacility implements Serializable {
    public String name;
    public String description;
    public String address;
    public String imageUrl;
    /**
     * lat and lon are boxed Doubles, so either may be null.
     */
    public Double lat;
    public Double lon;
    public String priceInformation;
    public Integer capacity;
    public Integer availability;
    public TParkingFacilityTrend trend;
    public String notification;
}
