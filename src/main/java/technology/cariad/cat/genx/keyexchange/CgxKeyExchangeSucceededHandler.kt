/*
 * Reports a successful key exchange on one antenna to KeyExchangeManager. It builds
 * InternalKeyExchangeInformation from the active exchange's QR code and local key pair.
 */
package technology.cariad.cat.genx.keyexchange

import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.antenna

internal class CgxKeyExchangeSucceededHandler(
    private val cgxAntenna: Int,
    private val manager: KeyExchangeManager,
    private val qrCodeOfActiveKeyExchange: QRCode,
    private val localKeyPairOfActiveKeyExchange: EdDSASigning.KeyPair
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The Int is mapped to an Antenna, and the result decides whether the outer or the inner
        // callback receives the information. getAntenna is called again for the constructor
        // argument, so both calls must yield the same antenna.
        when (cgxAntenna.antenna) {
            Antenna.OUTER -> manager.outerCGXKeyExchangeDidSucceeded(
                InternalKeyExchangeInformation(
                    qrCode = qrCodeOfActiveKeyExchange,
                    antenna = cgxAntenna.antenna,
                    keyPair = localKeyPairOfActiveKeyExchange
                )
            )

            Antenna.INNER -> manager.innerCGXKeyExchangeDidSucceeded(
                InternalKeyExchangeInformation(
                    qrCode = qrCodeOfActiveKeyExchange,
                    antenna = cgxAntenna.antenna,
                    keyPair = localKeyPairOfActiveKeyExchange
                )
            )
        }
    }
}
