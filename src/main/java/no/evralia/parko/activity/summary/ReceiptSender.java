/*
 * Asks the server to email a receipt for one parking. send builds a POST to parking/receipt
 * carrying the headers RequestFactory requires from Settings and a Gson JSON body with the
 * receiver address and parking id. It then runs the request through a new ParkoRequestExecutor.
 * The response body is not used; failures reach the caller only as RequestExecutorException.
 */
package no.evralia.parko.activity.summary;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.google.gson.Gson;

import no.evralia.columbia.transport.TBaseResponse;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TParkingReceiptRequest;
import no.evralia.parko.utils.RequestFactory;

public class ReceiptSender {
    private static final String END_POINT = "parking/receipt";
    private Settings settings;

    public ReceiptSender(Settings settings) {
        this.settings = settings;
    }

    public void send(String email, String parkingId) throws RequestExecutorException {
        // A new executor is built on every send from the Settings given at construction.
        RequestExecutor requestExecutor = new ParkoRequestExecutor(settings);

        Request request = createRequest(email, parkingId);
        requestExecutor.execute(request, TBaseResponse.class);
    }

    private Request createRequest(String email, String parkingId) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setMethod(Request.Method.POST);
        String postContent = createPostBody(email, parkingId);
        request.setPostContent(postContent);
        request.setPath(END_POINT);

        return request;
    }

    private String createPostBody(String email, String parkingId) {
        TParkingReceiptRequest receiptRequest = new TParkingReceiptRequest();
        receiptRequest.emailReceiver = email;
        receiptRequest.parkingId = parkingId;

        Gson gson = new Gson();
        return gson.toJson(receiptRequest);
    }
}
