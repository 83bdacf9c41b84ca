/*
 * Pairs a facility name with a count, which may be null since it is a boxed Integer.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TFacilityAvailability implements Serializable {
    public String name;
    public Integer count;
}
