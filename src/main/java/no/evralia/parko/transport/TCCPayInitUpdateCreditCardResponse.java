package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

/**
 * Same shape as the create variant; only the flow it starts differs.
 */
public class TCCPayInitUpdateCreditCardResponse extends TBaseResponse implements Serializable {
    /**
     * The URL the client should redirect the browser to in order
     * to proceed with credit card update
     */
    public String redirectUrl;
}
