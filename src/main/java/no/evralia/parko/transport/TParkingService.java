/*
 * Identifies one parking service by its id, with its name.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TParkingService implements Serializable {
    public String id;
    public String name;
}
