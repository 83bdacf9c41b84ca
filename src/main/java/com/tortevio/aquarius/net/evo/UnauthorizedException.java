package com.tortevio.aquarius.net.evo;

/**
 * The server answered HTTP 401: the session is not (or no longer) known.
 */
public class UnauthorizedException extends RequestExecutorException {

    public UnauthorizedException() {
        super("Unauthorized (HTTP 401)");
    }
}
