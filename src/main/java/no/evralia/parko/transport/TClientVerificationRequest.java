package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * The only field is uuid, which must identify a single client.
 */
public class TClientVerificationRequest implements Serializable {
    /**
     * A client unique identifier.
     * This id eventually associates the verification request with the user's phone number.
     */
    public String uuid;
}
