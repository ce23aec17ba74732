/*
 * How the PPE flow disconnects: at once, or after stopping the running function.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

enum class PPEDisconnectOption {
    DISCONNECT,
    DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP
}
