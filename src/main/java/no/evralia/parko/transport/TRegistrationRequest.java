package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * The fields match the flags in TClientServiceRegistration; send the ones marked required. The
 * extRef is passed exactly as entered, with no client validation.
 */
public class TRegistrationRequest implements Serializable {
    /**
     * The selected ParkingService id
     */
    public String parkingServiceId;
    /**
     * Users name
     */
    public String name;
    /**
     * Street address
     */
    public String streetAddress;
    /**
     * Zip or postal code
     */
    public String zip;
    /**
     * Users city
     */
    public String city;
    /**
     * Email address of user
     */
    public String email;

    /**
     * The vehicle registration number (same as license plate number)
     */
    public String regNo;

    /**
     * A free form reference defined by each parking service (e.g. licence number). The client
     * must not attempt to perform any validation of the reference.
     */
    public String extRef;
}
