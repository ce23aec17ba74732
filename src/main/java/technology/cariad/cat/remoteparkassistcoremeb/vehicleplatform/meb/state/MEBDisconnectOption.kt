/*
 * How the MEB flow disconnects: at once, or after stopping the running function.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

enum class MEBDisconnectOption {
    DISCONNECT,
    DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP
}
