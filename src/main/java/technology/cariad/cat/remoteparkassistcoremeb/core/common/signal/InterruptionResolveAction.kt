/*
 * How an interruption is resolved: by the user or by a change on the vehicle.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class InterruptionResolveAction {
    USER_ACTION_REQUIRED,
    WAITING_FOR_CHANGE_ON_VEHICLE
}
