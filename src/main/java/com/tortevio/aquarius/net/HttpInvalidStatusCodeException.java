package com.tortevio.aquarius.net;

/**
 * The server answered with an HTTP status outside 2xx.
 */
public class HttpInvalidStatusCodeException extends Exception {

    public HttpInvalidStatusCodeException(int statusCode) {
        super("Invalid HTTP status code: " + statusCode);
    }
}
