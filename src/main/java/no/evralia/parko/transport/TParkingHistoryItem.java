package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * The startTime and endTime fields hold HHMM with no date, so 1237 means 12:37. The price is boxed
 * and may be null.
 */
public class TParkingHistoryItem implements Serializable {
    public String parkingId;

    // Start time in HHMM (24h) format, e.g. 1237
    public long startTime;

    // End time in HHMM (24h) format, e.g. 1237
    public long endTime;

    // Zone id
    public String zoneId;

    // The parking service identifier
    public String parkingServiceId;

    // The vehicle registration number
    public String regNo;

    // The price, in whatever currency the system uses for transaction purposes
    public Double price;
}
