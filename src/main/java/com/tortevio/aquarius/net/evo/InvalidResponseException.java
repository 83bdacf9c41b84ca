package com.tortevio.aquarius.net.evo;

/**
 * The response could be read but holds no usable result.
 */
public class InvalidResponseException extends Exception {

    public InvalidResponseException(String message) {
        super(message);
    }
}
