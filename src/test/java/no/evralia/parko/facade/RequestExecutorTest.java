/*
 * Checks how RequestExecutorImpl, with the app's response converter, reports failures and the
 * server's time. A local HTTP server answers one path with truncated JSON, another with status 500
 * and any other path with an empty body. ParkoErrorHandler then turns each exception into a
 * message. A fourth request is sent after the server has stopped. The second test moves the
 * backend clock an hour ahead and back, and reads Settings' view of whether the clock is in sync.
 */
package no.evralia.parko.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.tortevio.aquarius.net.evo.RequestExecutorImpl;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.facade.realtime.facilities.ParkingSpacesFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TStopParkingResponse;
import no.evralia.parko.utils.ConnectionConfig;
import standin.BackendServer;

/** The maker's request executor as the app's facades use it: its errors and the server's clock. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /** Each kind of failure of the app's requests gets its message from ParkoErrorHandler. */
    @Test
    public void failuresGetTheirMessages() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // "/garbage" gets JSON cut off after its first key, and every other path gets an empty
            // body.
            byte[] bytes = (path.equals("/garbage") ? "{resultCode:" : "").getBytes(StandardCharsets.UTF_8);
            // "/broken" answers 500 and the others answer 200. A length of -1 tells HttpServer
            // that the response has no body.
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Context context = TestSupport.context();
        ParkoErrorHandler handler = new ParkoErrorHandler(context);
        RequestExecutorImpl executor = executorFor("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // A body that cannot be parsed gives the server error message, and so does the status
            // 500 on the next line.
            assertEquals(context.getString(R.string.error_server), handler.getErrorMessage(failure(executor, "garbage")));
            assertEquals(context.getString(R.string.error_server), handler.getErrorMessage(failure(executor, "broken")));
            // A 200 answer with an empty body gives the unexpected-response message.
            assertEquals(context.getString(R.string.error_unexpected_response), handler.getErrorMessage(failure(executor, "empty")));
        } finally {
            // stop(0) closes the server at once without waiting for exchanges to finish.
            server.stop(0);
        }
        // The server is already stopped, so the request cannot connect and gets the communication
        // error message.
        assertEquals(context.getString(R.string.error_communication), handler.getErrorMessage(failure(executor, "zones")));
    }

    /** Against the backend: X-ApolloTime tells Settings whether the clock is in sync. */
    @Test
    public void backendTimeTellsWhetherTheClockIsInSync() throws Exception {
        Settings settings = TestSupport.signIn();
        // The backend clock runs one hour ahead of the device.
        BackendServer.useClock(() -> System.currentTimeMillis() + 3600000);
        new ParkingSpacesFacade(settings).getParkingSpaces();
        // The time the backend reports in its answers is compared by Settings with the device
        // clock.
        assertTrue(settings.isClientTimeOutOfSync());
        // useClock(null) is followed by an in-sync result, so the backend time matches the device
        // again.
        BackendServer.useClock(null);
        new ParkingSpacesFacade(settings).getParkingSpaces();
        assertFalse(settings.isClientTimeOutOfSync());
    }

    private static RequestExecutorImpl executorFor(String baseUrl) {
        // Overrides only the base URL of the connection settings.
        return new RequestExecutorImpl(new ConnectionConfig() {
            @Override
            public String getBaseUrl() {
                return baseUrl;
            }
        }, ParkoResponseStreamConverter.getInstance());
    }

    private static RequestExecutorException failure(RequestExecutorImpl executor, String path) {
        // A plain GET to the given path with no body.
        Request request = new Request.Builder().method(Request.Method.GET).path(path).get();
        try {
            // The response type only gives the converter a target, and every path used here is
            // expected to fail.
            executor.execute(request, TStopParkingResponse.class);
        } catch (RequestExecutorException e) {
            return e;
        }
        // A request that does not fail ends the test with the path named.
        throw new AssertionError(path + " did not fail");
    }
}
