/*
 * Side effects the state machines trigger for the service communication to act on.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.signal

enum class SideEffect {
    NONE,
    DISCONNECT,
    DISCONNECT_WITH_PREVIOUS_FUNCTION_STOP,
    DRIVE_ACTIVATION_STARTED_WAITING,
    INTERNAL_CONNECTION_ESTABLISHMENT_TIMEOUT,
    INTERNAL_DRIVE_ACTIVATION_THRESHOLD_REACHED,
    INTERNAL_MOTOR_TIMEOUT,
    INTERNAL_TOUCH_DIAGNOSIS_TIMEOUT,
    STOP_CLOSING_WINDOWS,
    STOP_DRIVE_AND_DRIVE_ACTIVATION
}
