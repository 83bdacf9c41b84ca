package com.tortevio.aquarius.net.evo;

/**
 * The server answered HTTP 426: this client's protocol version is no longer served.
 */
public class OutdatedProtocolVersionException extends RequestExecutorException {

    public OutdatedProtocolVersionException() {
        super("Outdated protocol version (HTTP 426)");
    }
}
