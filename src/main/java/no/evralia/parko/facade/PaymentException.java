/*
 * Thrown by the request executor when the server error code is PAYMENT_METHOD_NOT_FOUND or
 * PAYMENT_METHOD_EXPIRED; it keeps the code next to the server message.
 */
package no.evralia.parko.facade;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

public class PaymentException extends RequestExecutorException {
    public final String errorCode;

    public PaymentException(String errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
}
