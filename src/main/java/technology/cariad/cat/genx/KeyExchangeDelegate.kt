/*
 * Callbacks common to every key exchange: it started, and it succeeded with one entry per paired
 * antenna.
 */
package technology.cariad.cat.genx

interface KeyExchangeDelegate {
    fun onKeyExchangeStarted()
    fun onKeyExchangeSucceeded(keyExchangeInformation: List<KeyExchangeInformation>)
}
