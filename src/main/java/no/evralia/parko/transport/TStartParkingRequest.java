package no.evralia.parko.transport;

import java.io.Serializable;

public class TStartParkingRequest implements Serializable {
    /**
     * This value is boxed and may be null. The response reports time left in seconds, so 30
     * minutes shows as 1800.
     */
    public Long durationInMinutes; // Number of minutes to park

    /**
     * Vehicle registration number. This field is optional and if it is not provided and the user has
     * linked a default registration number her account, it will be used. If it is provided, the number is
     * used in the parking session. The registration number does not have to match the registered registration
     * number, i.e. the user may park another car (by someone else etc.)
     */
    public String regNo;

    /**
     * The parking zone identifier read from the parking meter
     */
    public String zoneId;
}
