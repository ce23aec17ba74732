/*
 * Forwards a KeyExchangeServiceApp result to KeyExchangeManager, pairing it with the key exchange
 * information captured at construction.
 */
package technology.cariad.cat.genx.keyexchange

import technology.cariad.cat.genx.services.kes.KeyExchangeServiceApp

private class KeyExchangeServiceResultHandler(
    private val manager: KeyExchangeManager,
    private val keyExchangeInformation: InternalKeyExchangeInformation,
    private val app: KeyExchangeServiceApp
) {
    /**
     * The vehicle is read from app each time this is called, not stored when the handler is built.
     */
    suspend fun invoke(result: KeyExchangeServiceApp.Result) {
        manager.handleKeyExchangeServiceResult(
            kesResult = result,
            innerKeyExchangeInformation = keyExchangeInformation,
            vehicle = app.vehicle
        )
    }
}
