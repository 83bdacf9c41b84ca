/*
 * Thrown by the request executor when the server error code is UNKNOWN_CLIENT_VERIFICATION_KEY; it
 * keeps that code next to the server message.
 */
package no.evralia.parko.facade;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

public class ClientVerifyException extends RequestExecutorException {
    public  final String errorCode;

    public ClientVerifyException(String errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
}
