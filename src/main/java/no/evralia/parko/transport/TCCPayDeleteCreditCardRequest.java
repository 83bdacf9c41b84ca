/*
 * Request naming the stored credit card to delete, by its reference.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TCCPayDeleteCreditCardRequest implements Serializable {
    /**
     * The credit card reference
     */
    public String creditCardReference;
}
