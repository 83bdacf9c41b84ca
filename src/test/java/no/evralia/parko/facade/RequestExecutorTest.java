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
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.domain.UserSession;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.facade.parking.ParkingRequestBuilder;
import no.evralia.parko.facade.realtime.facilities.ParkingSpacesFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TStartParkingResponse;
import no.evralia.parko.transport.TStopParkingResponse;
import no.evralia.parko.utils.ConnectionConfig;
import standin.BackendServer;

/** The maker's request executor as the app's facades use it: the wire, typed results and errors. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /**
     * The app's own requests reach a loopback server as built (path joined with one slash,
     * headers, query, JSON body), the body comes back typed, and each kind of failure gets its
     * message from ParkoErrorHandler.
     */
    @Test
    public void requestsArriveAsBuiltAndFailuresGetTheirMessages() throws Exception {
        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Token")
                    + " " + exchange.getRequestHeaders().getFirst("X-PartnerId") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String body = path.equals("/garbage") ? "{resultCode:" : path.equals("/empty") ? ""
                    : "{\"resultCode\":\"SUCCESS\",\"parkingId\":\"42\",\"totalSecondsRemaining\":3600}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        TestSupport.newProcess();
        Context context = TestSupport.context();
        Settings settings = Settings.getInstance(context);
        settings.setUserData(session("token-1"));
        settings.setCurrentParkingServiceId("greenpark-onepark");
        ParkingRequestBuilder builder = new ParkingRequestBuilder(settings);
        RequestExecutorImpl executor = executorFor("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            TStartParkingResponse started = executor.execute(builder.createStartParkingRequest("3001", "AB12345", 60L), TStartParkingResponse.class);
            assertEquals("42", started.parkingId);
            assertEquals(Long.valueOf(3600), started.totalSecondsRemaining);
            executor.execute(builder.createFacilitiesRequest(), TStopParkingResponse.class);
            assertEquals("POST /parking/start token-1 onepark {\"durationInMinutes\":60,\"regNo\":\"AB12345\",\"zoneId\":\"3001\"}", received.get(0));
            assertEquals("GET /parkingfacilities?parkingServiceId=greenpark-onepark token-1 onepark ", received.get(1));

            ParkoErrorHandler handler = new ParkoErrorHandler(context);
            assertEquals(context.getString(R.string.error_server), handler.getErrorMessage(failure(executor, "garbage")));
            assertEquals(context.getString(R.string.error_server), handler.getErrorMessage(failure(executor, "broken")));
            assertEquals(context.getString(R.string.error_unexpected_response), handler.getErrorMessage(failure(executor, "empty")));
        } finally {
            server.stop(0);
        }
        RequestExecutorImpl unreachable = executorFor("http://127.0.0.1:" + server.getAddress().getPort());
        assertEquals(context.getString(R.string.error_communication), new ParkoErrorHandler(context).getErrorMessage(failure(unreachable, "zones")));
    }

    /** Against the backend: X-ApolloTime tells Settings whether the clock is in sync. */
    @Test
    public void backendTimeTellsWhetherTheClockIsInSync() throws Exception {
        Settings settings = TestSupport.signIn();
        assertEquals("Sentrum P-hus", new ParkingFacade(TestSupport.context()).getParkingFacilities().get(0).name);
        BackendServer.useClock(() -> System.currentTimeMillis() + 3600000);
        new ParkingSpacesFacade(settings).getParkingSpaces();
        assertTrue(settings.isClientTimeOutOfSync());
        BackendServer.useClock(null);
        new ParkingSpacesFacade(settings).getParkingSpaces();
        assertFalse(settings.isClientTimeOutOfSync());
    }

    private static UserSession session(String token) {
        UserSession session = new UserSession();
        session.token = token;
        session.userId = 1L;
        session.serviceId = "greenpark-onepark";
        return session;
    }

    private static RequestExecutorImpl executorFor(String baseUrl) {
        return new RequestExecutorImpl(new ConnectionConfig() {
            @Override
            public String getBaseUrl() {
                return baseUrl;
            }
        }, ParkoResponseStreamConverter.getInstance());
    }

    private static RequestExecutorException failure(RequestExecutorImpl executor, String path) {
        Request request = new Request.Builder().method(Request.Method.GET).path(path).get();
        try {
            executor.execute(request, TStopParkingResponse.class);
        } catch (RequestExecutorException e) {
            return e;
        }
        throw new AssertionError(path + " did not fail");
    }
}
