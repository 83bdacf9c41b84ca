package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

/**
 * Extended by TClientVerificationResponse, so any field added here also appears in every
 * verification response.
 */
public class TAccountStatusResponse extends TBaseResponse implements Serializable {
    /**
     * Registered vehicle registration number (license plate number)
     * Note: Preliminary design. The current model only supports a single
     * registered vehicle per user-account.
     */
    public String regNo;

    /**
     * ParkingService.id of the last used parking service
     */
    public String activeParkingServiceId;

    /**
     * Array of registered parking services
     */
    public TParkingService[] parkingServices;
}
