package com.tortevio.aquarius.net;

/**
 * The server's answer was not what the request expected.
 */
public class UnexpectedResponseException extends Exception {
}
