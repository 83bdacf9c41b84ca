package com.tortevio.aquarius.net.evo;

import com.tortevio.aquarius.net.HttpInvalidStatusCodeException;
import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.UnmarshalException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.evralia.parko.utils.ConnectionConfig;

/**
 * Sends requests with Apache HttpClient to the configured base URL and converts the response body
 * to the asked type. Every failure reaches the caller as a RequestExecutorException: HTTP 401 and
 * 426 as their own subclasses, anything else with the cause that tells what went wrong.
 */
public class RequestExecutorImpl implements RequestExecutor {

    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int HTTP_UPGRADE_REQUIRED = 426;
    private static final String CHARSET = "UTF-8";

    private final ConnectionConfig connectionConfig;
    private final ResponseStreamConverter responseStreamConverter;

    public RequestExecutorImpl(ConnectionConfig connectionConfig, ResponseStreamConverter responseStreamConverter) {
        this.connectionConfig = connectionConfig;
        this.responseStreamConverter = responseStreamConverter;
    }

    @Override
    public <T> T execute(Request request, Class<T> returnType) throws RequestExecutorException {
        return returnType.cast(execute(request, (Type) returnType));
    }

    public Object execute(Request request, Type returnType) throws RequestExecutorException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(createHttpRequest(request));
            extractHeaders(response);
            checkStatusCode(response.getStatusLine().getStatusCode());
            Object result = readResult(response.getEntity(), returnType);
            checkForServiceError(result);
            return result;
        } catch (IOException e) {
            throw failure(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Called with every response before its status is checked.
     */
    protected void extractHeaders(HttpResponse response) {
    }

    /**
     * Called with the converted response; throws when it reports a failure.
     */
    public void checkForServiceError(Object response) throws RequestExecutorException {
    }

    private HttpUriRequest createHttpRequest(Request request) throws IOException {
        String url = createUrl(request);
        HttpUriRequest httpRequest;
        if (request.getMethod() == Request.Method.POST) {
            HttpPost post = new HttpPost(url);
            StringEntity entity = new StringEntity(request.getPostContent(), CHARSET);
            entity.setContentType("application/json; charset=" + CHARSET);
            post.setEntity(entity);
            httpRequest = post;
        } else {
            httpRequest = new HttpGet(url);
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            httpRequest.addHeader(header.getKey(), header.getValue());
        }
        return httpRequest;
    }

    /**
     * The path is joined to the base URL with one slash, whether or not it starts with one.
     */
    private String createUrl(Request request) {
        String path = request.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String url = connectionConfig.getBaseUrl() + "/" + path;
        if (!request.getParams().isEmpty()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            url += "?" + URLEncodedUtils.format(params, CHARSET);
        }
        return url;
    }

    private void checkStatusCode(int statusCode) throws RequestExecutorException {
        if (statusCode == HTTP_UNAUTHORIZED) {
            throw new UnauthorizedException();
        }
        if (statusCode == HTTP_UPGRADE_REQUIRED) {
            throw new OutdatedProtocolVersionException();
        }
        if (statusCode < 200 || statusCode >= 300) {
            throw failure(new HttpInvalidStatusCodeException(statusCode));
        }
    }

    /**
     * A body that cannot be read or mapped fails with UnmarshalException; a missing or empty one
     * with InvalidResponseException.
     */
    private Object readResult(HttpEntity entity, Type returnType) throws IOException, RequestExecutorException {
        if (entity == null) {
            throw failure(new InvalidResponseException("The response has no body"));
        }
        Object result;
        try {
            result = responseStreamConverter.read(entity.getContent(), returnType);
        } catch (ResponseStreamConverterException e) {
            throw failure(new UnmarshalException(e.getMessage(), e));
        } catch (RuntimeException e) {
            // The converter's parser reports a malformed body with an unchecked exception.
            throw failure(new UnmarshalException("Could not map the response. Msg: " + e.getMessage(), e));
        }
        if (result == null) {
            throw failure(new InvalidResponseException("The response body is empty"));
        }
        return result;
    }

    private RequestExecutorException failure(Exception cause) {
        return new RequestExecutorException(cause.getMessage(), cause);
    }
}
