/*
 * Flags for which registration fields must be filled in. Name, street address, zip and city start
 * as required; email and registration number start as optional.
 */
package no.evralia.parko.domain.services;

public class ClientServiceRegistration {
    public boolean nameRequired = true;
    public boolean streetAddressRequired = true;
    public boolean zipRequired = true;
    public boolean cityRequired = true;
    public boolean emailRequired = false;
    public boolean regNoRequired = false;

    /**
     * True when at least one flag is set; with the defaults it is true, and it is false only when
     * all six are cleared.
     */
    public boolean hasRequiredFields() {
        return nameRequired || streetAddressRequired || zipRequired || cityRequired || emailRequired || regNoRequired;
    }
}
