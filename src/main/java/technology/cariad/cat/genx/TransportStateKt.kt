/*
 * Maps an Int code to TransportState, throwing NoSuchElementException when no entry matches.
 */
@file:JvmName("TransportStateKt")

package technology.cariad.cat.genx

internal val Int.transportState: TransportState
    get() = TransportState.entries.first { it.cgxValue == this }

/**
 * True only for DISCONNECTED, CONNECTING and CONNECTED; pairing, disconnecting and both
 * key-exchange states return false.
 */
fun TransportState.isConnectAllowed(): Boolean {
    return when (this) {
        TransportState.DISCONNECTED,
        TransportState.CONNECTED,
        TransportState.CONNECTING,
        -> true
        else -> false
    }
}
