package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * The servicePath is relative, so it must be resolved against a base address before use.
 */
public class TClientServiceFacilities implements Serializable {
    /**
     * Relative path to the parking facilities resource.
     */
    public String servicePath;
}
