/*
 * Holds the identifying fields shared by live parkings and history entries.
 */
package no.evralia.parko.domain;

import java.util.Date;

public class BaseParking {
    public String parkingId;
    public String serviceId;
    public String zoneId;
    public String regNo;
    /**
     * Both times default to the instant of construction unless they are overwritten.
     */
    public Date startTime = new Date();
    public Date endTime = new Date();
}
