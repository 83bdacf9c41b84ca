package com.tortevio.aquarius.net;

/**
 * The response body could not be read or mapped to the asked type.
 */
public class UnmarshalException extends Exception {

    public UnmarshalException(String message, Throwable cause) {
        super(message, cause);
    }
}
