/*
 * Adds to KeyExchangeDelegate a callback reporting encrypted key exchange failures per device
 * type.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.genx.keyexchange.encryptedkeyexchange.DeviceType

@ExperimentalAPI
interface EncryptedKeyExchangeDelegate : KeyExchangeDelegate {
    fun onEncryptedKeyExchangeFailed(deviceType: DeviceType, error: GenXError)
}
