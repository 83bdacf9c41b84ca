package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * The defaults make name, street address, zip and city required, and make email, regNo and extRef
 * optional. The flags share their names with the TRegistrationRequest fields.
 */
public class TClientServiceRegistration implements Serializable {
    /**
     * Name required
     */
    public boolean nameRequired = true;
    
    /**
     * Street address required 
     */
    public boolean streetAddressRequired = true;
    
    /**
     * Zip required
     */
    public boolean zipRequired = true;
    
    /**
     * City required
     */
    public boolean cityRequired = true;
    
    /**
     * Email address required
     */
    public boolean emailRequired = false;

    /**
     * Registration number required
     * This is the vehicle registration number (also called license plate number)
     * Note: A user is currently allowed a single registration number
     */
    public boolean regNoRequired = false;

    /**
     * External reference required
     * When set, a free form external reference field is presented. The format
     * and validation rules are defined by the parking service and is typically
     *_not_ validated by the client; the user is requested to provide the exact
     * format without any "hints" or additional information.
     */
    public boolean extRefRequired = false;
}
