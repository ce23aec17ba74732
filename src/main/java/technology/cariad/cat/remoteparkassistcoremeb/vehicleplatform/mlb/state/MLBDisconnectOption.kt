/*
 * How the MLB flow disconnects: at once, or after stopping the running function.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

enum class MLBDisconnectOption {
    DISCONNECT,
    DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP
}
