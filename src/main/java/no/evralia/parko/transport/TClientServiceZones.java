package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Like TClientServiceFacilities.servicePath, this path is relative and needs a base address.
 */
public class TClientServiceZones implements Serializable {
    /**
     * Relative path to the parking zones resource.
     */
    public String servicePath;
}
