/*
 * Verification reply that adds a user id and an authentication token to the account status fields
 * it extends.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TClientVerificationResponse extends TAccountStatusResponse implements Serializable {
    /**
     * User ID
     */
    public long userId;

    /**
     * Authentication token
     */
    public String token;
}
