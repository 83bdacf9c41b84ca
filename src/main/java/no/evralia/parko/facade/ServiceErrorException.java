package no.evralia.parko.facade;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

/**
 * Carries the server error message for failed responses without a more specific exception; the
 * error handler shows this message to the user as is.
 */
public class ServiceErrorException extends RequestExecutorException {

    public ServiceErrorException(String msg) {
        super(msg);
    }

}
