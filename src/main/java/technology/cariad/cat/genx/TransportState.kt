/*
 * Transport connection states, each tied to the Int code held in cgxValue.
 */
package technology.cariad.cat.genx

enum class TransportState(internal val cgxValue: Int) {
    DISCONNECTED(0),
    AWAITING_PAIRING(1),
    CONNECTING(2),
    CONNECTED(3),
    DISCONNECTING(4),
    PERFORMING_KEY_EXCHANGE(5),
    PERFORMING_ENCRYPTED_KEY_EXCHANGE(6),
}
