package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

/**
 * Pairs with TCCPayInitCreateCreditCardResponse; creditCardReference from here identifies the card
 * in later CCPay requests, such as delete.
 */
public class TCCPayFinalizeCreateCreditCardResponse extends TBaseResponse implements Serializable {
    /**
     * The credit card reference used in subsequent calls to the
     * CCPay series of methods.
     */
    public String creditCardReference;
    /**
     * Masked credit card number (for display purposes)
     */
    public String maskedCreditCardNumber;
}
