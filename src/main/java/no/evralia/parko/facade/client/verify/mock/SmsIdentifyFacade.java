/*
 * Replaces the SMS step of ClientVerifyFacadeImpl with an HTTP call. sendValidationSms records the
 * uuid and sends it, together with the device id, to sms/identify. verifyClient is the inherited
 * retry loop, which then posts the same uuid to client/verify.
 */
package no.evralia.parko.facade.client.verify.mock;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.columbia.transport.TBaseResponse;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.facade.client.verify.ClientVerifyResponse;
import no.evralia.parko.storage.Settings;

public class SmsIdentifyFacade extends ClientVerifyFacadeImpl {
	public SmsIdentifyFacade(Settings settings) {
		super(settings);
	}

	@Override
	public void sendValidationSms(Context context, String uuid) throws RequestExecutorException {
		this.uuid = uuid;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id read from TelephonyManager is sent as the phoneNumber parameter.
		String mockNumber = tm.getDeviceId();

		sendMockSms(mockNumber, uuid);
	}

	private void sendMockSms(String phoneNumber, String uuid) throws RequestExecutorException {
		Request request = createSmsRequest(phoneNumber, uuid);
		// Uses the executor made by the superclass constructor. The reply is only parsed as
		// TBaseResponse and then discarded, and failures surface as RequestExecutorException.
		this.requestExecutor.execute(request, TBaseResponse.class);
	}

	@Override
	public ClientVerifyResponse verifyClient() throws RequestExecutorException {
		return super.verifyClient();
	}

	private Request createSmsRequest(String phoneNumber, String uuid) {
		// Built with new Request() rather than RequestFactory.createRequestWithRequiredHeaders,
		// unlike the other requests here; phoneNumber and uuid travel as GET parameters.
		Request request = new Request();
		request.setMethod(Request.Method.GET);
		request.setPath("sms/identify");
		request.addParam("phoneNumber", phoneNumber);
		request.addParam("uuid", uuid);

		return request;
	}
}
