package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * Sent as pspaces; version stays 1 unless another value is set.
 */
public class TClientServiceRealtimeFacilities implements Serializable {
    /**
     * What service version to use.
     */
    public int version = 1;
}
