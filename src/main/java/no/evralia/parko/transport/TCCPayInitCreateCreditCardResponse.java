package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

/**
 * First half of the create flow; TCCPayFinalizeCreateCreditCardResponse carries the resulting card
 * reference.
 */
public class TCCPayInitCreateCreditCardResponse extends TBaseResponse implements Serializable {
    /**
     * The URL the client should redirect the browser to in order
     * to proceed with credit card registration
     */
    public String redirectUrl;
}
