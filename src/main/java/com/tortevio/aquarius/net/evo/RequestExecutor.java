package com.tortevio.aquarius.net.evo;

import com.tortevio.aquarius.net.Request;

public interface RequestExecutor {

    /**
     * Sends the request and returns the response body converted to returnType.
     */
    <T> T execute(Request request, Class<T> returnType) throws RequestExecutorException;
}
