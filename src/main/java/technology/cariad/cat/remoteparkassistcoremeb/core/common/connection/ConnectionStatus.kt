/*
 * The state of the connection to the car.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.connection

enum class ConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
