/*
 * Callbacks of a key exchange started from a QR code; a failure names the VIN of the QR code.
 */
package technology.cariad.cat.genx

interface QRKeyExchangeDelegate : KeyExchangeDelegate {
    fun onKeyExchangeFailed(vin: String, error: GenXError)
}
