/*
 * Mutable holder of the services configured for a client. It keeps optional service objects (null
 * when absent), presence flags and an extension threshold, all set and read through plain
 * accessors with no checks. Equality and hashing cover the threshold, the facilities and P-spaces
 * flags and the four service objects; the zone suggestion flag takes no part in either.
 */
package no.evralia.parko.domain.services;

public class ClientServiceDefinitions {
    /**
     * Each service field starts null and stays null until its setter is called; equals and
     * hashCode treat null as a value of its own.
     */
    private ClientServiceCCPay ccPayService;
    private ClientServiceParkingRules parkingRulesService;
    private ClientServiceTerms terms;
    /**
     * Starts at 0; the setter accepts any int, negative included.
     */
    private int extensionThreshold;
    private ClientServiceRegistration registrationService;
    private boolean facilitiesServicePresent;
    private boolean pSpacesServicePresent;
    private boolean zoneSuggestionServicePresent;

    public ClientServiceCCPay getCcPayService() {
        return ccPayService;
    }

    public void setCcPayService(ClientServiceCCPay ccPayService) {
        this.ccPayService = ccPayService;
    }

    public ClientServiceParkingRules getParkingRulesService() {
        return parkingRulesService;
    }

    public void setParkingRulesService(ClientServiceParkingRules parkingRulesService) {
        this.parkingRulesService = parkingRulesService;
    }

    public ClientServiceTerms getTerms() {
        return terms;
    }

    public void setTerms(ClientServiceTerms terms) {
        this.terms = terms;
    }

    public int getExtensionThreshold() {
        return extensionThreshold;
    }

    public void setExtensionThreshold(int extensionThreshold) {
        this.extensionThreshold = extensionThreshold;
    }

    public ClientServiceRegistration getRegistrationService() {
        return registrationService;
    }

    public void setRegistrationService(ClientServiceRegistration registrationService) {
        this.registrationService = registrationService;
    }

    public boolean getFacilitiesServicePresent() {
        return facilitiesServicePresent;
    }

    public void setFacilitiesServicePresent(boolean present) {
        this.facilitiesServicePresent = present;
    }

    public boolean getPSpacesServicePresent() {
        return pSpacesServicePresent;
    }

    public void setPSpacesServicePresent(boolean present) {
        this.pSpacesServicePresent = present;
    }

    public boolean isZoneSuggestionServicePresent() {
        return zoneSuggestionServicePresent;
    }

    public void setZoneSuggestionServicePresent(boolean present) {
        this.zoneSuggestionServicePresent = present;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientServiceDefinitions that = (ClientServiceDefinitions) o;

        // The cheap primitive comparisons run first, then the objects, where two fields match when
        // both are null or equals holds.
        if (extensionThreshold != that.extensionThreshold) return false;
        if (facilitiesServicePresent != that.facilitiesServicePresent) return false;
        if (pSpacesServicePresent != that.pSpacesServicePresent) return false;
        if (parkingRulesService != null ? !parkingRulesService.equals(that.parkingRulesService) : that.parkingRulesService != null)
            return false;
        if (ccPayService != null ? !ccPayService.equals(that.ccPayService) : that.ccPayService != null) return false;
        if (registrationService != null ? !registrationService.equals(that.registrationService) : that.registrationService != null)
            return false;
        // The terms and registration classes do not override equals, so these two fields match
        // only when they hold the same instance.
        if (terms != null ? !terms.equals(that.terms) : that.terms != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Order is card payment, parking rules, terms, registration, the two flags as 1 or 0, then
        // the threshold; with every object null, both flags false and threshold 5, each step
        // leaves 0 until the last gives 31*0+5 = 5.
        int result = ccPayService != null ? ccPayService.hashCode() : 0;
        result = 31 * result + (parkingRulesService != null ? parkingRulesService.hashCode() : 0);
        result = 31 * result + (terms != null ? terms.hashCode() : 0);
        result = 31 * result + (registrationService != null ? registrationService.hashCode() : 0);
        result = 31 * result + (facilitiesServicePresent ? 1 : 0);
        result = 31 * result + (pSpacesServicePresent ? 1 : 0);
        result = 31 * result + extensionThreshold;
        return result;
    }
}
