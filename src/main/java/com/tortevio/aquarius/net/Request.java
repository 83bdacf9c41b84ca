/*
 * Holds one HTTP request's method, path, headers, query parameters and POST body, which
 * RequestExecutorImpl reads to build the URL and the HTTP message. Builder sets only method and
 * path; headers, parameters and body are set on the request itself.
 */
package com.tortevio.aquarius.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: method, path relative to the base URL, headers, query parameters and an
 * optional JSON body for POST.
 */
public class Request {

    public enum Method {
        GET, POST
    }

    private Method method;
    private String path;
    private String postContent;
    /**
     * Insertion order is kept, so headers and parameters go out in the order added; adding a name
     * again replaces its value but keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * A header with a null value is left out.
     */
    public void addHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    /**
     * Unlike addHeader, a null value is stored.
     */
    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    /**
     * Returns the live map, so changes made through it reach the request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {

        /**
         * get returns this same instance each time, so builder calls after get still change a
         * request already handed out.
         */
        private final Request request = new Request();

        public Builder method(Method method) {
            request.setMethod(method);
            return this;
        }

        public Builder path(String path) {
            request.setPath(path);
            return this;
        }

        public Request get() {
            return request;
        }
    }
}
