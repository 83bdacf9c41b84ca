/*
 * Thrown by a converter; RequestExecutorImpl wraps it in UnmarshalException.
 */
package com.tortevio.aquarius.net.evo;

public class ResponseStreamConverterException extends Exception {

    public ResponseStreamConverterException(String message) {
        super(message);
    }
}
