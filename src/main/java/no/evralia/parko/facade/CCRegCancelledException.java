/*
 * Thrown by the request executor when the server error code is CC_REG_CANCELLED_BY_USER; it keeps
 * that code next to the server message.
 */
package no.evralia.parko.facade;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

public class CCRegCancelledException extends RequestExecutorException {
    public final String errorCode;

    public CCRegCancelledException(String errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
}
