/*
 * Groups the per-service settings a client receives: a description plus terms, registration, zone,
 * facility, realtime, parking rule and card payment sections.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TClientServiceDefinitions implements Serializable {
    public String description;
    public TClientServiceTerms terms;
    public TClientServiceRegistration registration;
    public TClientServiceZones zones;
    public TClientServiceFacilities facilities;
    public TClientServiceRealtimeFacilities pspaces;
    public TClientServiceParkingRules prules;
    /**
     * payex and ccpay share the type TClientServiceCCPay.
     */
    public TClientServiceCCPay payex;
    public TClientServiceCCPay ccpay;
    /**
     * Starts at 0 unless set.
     */
    public int extensionPeriodMinutes = 0;
}
