/*
 * Registers an account with the backend. register builds a POST to account/register whose body is
 * the form turned into JSON by RegistrationFormMarshaller, then runs it through a
 * ParkoRequestExecutor. That executor and the request headers both come from the same Settings.
 * The parsed TRegistrationResponse is thrown away, so the only sign of success is that execute
 * returns without throwing RequestExecutorException.
 */
package no.evralia.parko.facade.account;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TRegistrationResponse;
import no.evralia.parko.utils.JsonParser;
import no.evralia.parko.utils.RequestFactory;

import static com.tortevio.aquarius.net.Request.Method.POST;

public class RegistrationFacade {

    private static final String PATH_ACCOUNT_REGISTER = "account/register";
    private Settings settings;

    private final RequestExecutor requestExecutor;

    public RegistrationFacade(Settings settings) {
        this.settings = settings;
        requestExecutor = new ParkoRequestExecutor(settings);
    }

    /**
     * If parkingServiceId is null or empty, the marshaller throws IllegalArgumentException while
     * the request is being built, before anything is sent.
     */
    public void register(RegistrationForm form, String parkingServiceId) throws RequestExecutorException {
        Request request = createRegistrationRequest(form, parkingServiceId);
        requestExecutor.execute(request, TRegistrationResponse.class);
    }

    private Request createRegistrationRequest(RegistrationForm form, String parkingServiceId) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setPath(PATH_ACCOUNT_REGISTER);
        request.setMethod(POST);
        request.setPostContent(JsonParser.buildJson(RegistrationFormMarshaller.toTransport(parkingServiceId, form)));
        return request;
    }

}
