package com.tortevio.aquarius.net.evo;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Turns a response body into an object of the asked type.
 */
public interface ResponseStreamConverter {

    Object read(InputStream responseStream, Type returnType) throws ResponseStreamConverterException;
}
