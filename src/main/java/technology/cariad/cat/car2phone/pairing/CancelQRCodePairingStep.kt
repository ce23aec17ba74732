/*
 * Always returns null without using the delegate or the coroutine scope.
 */
package technology.cariad.cat.car2phone.pairing

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.cancelQRCodePairingStep(
    delegate: PairingManager.QRCodePairingScreenDelegate?,
) : Unit? {
    return null
}
