package com.tortevio.aquarius.net.evo;

/**
 * A request failed. The cause, when there is one, tells what went wrong.
 */
public class RequestExecutorException extends Exception {

    public RequestExecutorException(String message) {
        super(message);
    }

    public RequestExecutorException(String message, Throwable cause) {
        super(message, cause);
    }
}
