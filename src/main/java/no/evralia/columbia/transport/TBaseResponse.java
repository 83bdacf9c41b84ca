package no.evralia.columbia.transport;

import java.io.Serializable;

/**
 * Base of every response: resultCode is SUCCESS, or else errorCode and errorMessage tell why not.
 */
public class TBaseResponse implements Serializable {
    public TResultCode resultCode;
    public String errorCode;
    public String errorMessage;
}
