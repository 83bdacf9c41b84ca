package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Parking history request
 * If itemCount and dayCount is not provided, both count and
 * days are defaulted to some reasonable value.
 */
public class TParkingHistoryRequest implements Serializable {
    /**
     * Maximum number of items to return
     */
    public Integer itemCount;

    /**
     * Number of days to consider in the query
     */
    public Integer dayCount;
}
