/*
 * Timeouts the service communication raises itself, handed to the state machine with the car data.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

sealed class InternalTimeout {
    data object InternalMotorStartDidTimeout : InternalTimeout()
    data object InternalTouchDiagnosisDidTimeout : InternalTimeout()
}
