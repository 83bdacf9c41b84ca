/*
 * Gives callers a ClientVerifyFacade, always the SMS-sending ClientVerifyFacadeImpl built on the
 * given settings.
 */
package no.evralia.parko.facade.client.verify;

import no.evralia.parko.storage.Settings;

public class ClientVerifyFacadeFactory {
    public static ClientVerifyFacade createFacade(Settings settings) {
        return new ClientVerifyFacadeImpl(settings);
    }
}
