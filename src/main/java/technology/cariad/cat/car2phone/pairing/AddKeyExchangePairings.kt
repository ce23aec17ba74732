/*
 * Turns each key exchange information into a Pairing, hands each one to the manager, and then
 * always logs that no QR code pairing delegate is set.
 */
package technology.cariad.cat.car2phone.pairing

import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.genx.KeyExchangeInformation
import technology.cariad.cat.lcclog.logWarn

internal suspend fun CoroutineScope.addKeyExchangePairings(
    keyExchangeInformations: List<KeyExchangeInformation>, manager: PairingManagerImpl,
) {
    // map converts the whole list before any pairing is stored, so if a conversion throws, nothing
    // is added.
    val pairings = keyExchangeInformations.map { it.toPairing() }

    pairings.forEach {
        manager.addOrUpdateLocalPairing(it)
    }

    // This warning is logged even when the list is empty.
    logWarn("Car2PhonePairing", null) { noQRCodePairingDelegateMessage() }
}

private fun noQRCodePairingDelegateMessage() = "onKeyExchangeSucceeded(): No QRCodePairingDelegate set"
