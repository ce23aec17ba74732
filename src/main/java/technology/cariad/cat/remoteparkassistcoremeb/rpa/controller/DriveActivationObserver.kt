/*
 * Declares the callbacks through which drive activation state reaches the app, each called with
 * the new value. The allowed flag and the press-time threshold tell the app when
 * DriveActivationController.startActivationIfAllowed may be used and how long a press must last.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

/**
 * The threshold is a Long in milliseconds and is documented as one that must be exceeded, e.g.
 * with 1000 a press of exactly 1000 ms does not qualify but 1001 ms does. The waiting-for-response
 * flag covers the time the press is held. The maneuver status follows the activation process, and
 * the electric-vehicle flag reports whether the detected vehicle has an electrical powertrain.
 */
interface DriveActivationObserver {

    /**
     * Observes the recommendation for a driver out seat.
     * The application shall assist the customer to leave the driver seat for activation of remote parking before starting it.
     *
     * @param isDriveActivationActionAllowed is true if drive activation with press time is allowed
     */
    fun driveActivationIsDriveActivationActionAllowedDidChange(isDriveActivationActionAllowed: Boolean)

    /**
     * Observes the recommended threshold for the press time for drive activation.
     *
     * @param pressTimeThreshold is threshold that must be exceeded to activate drive activation
     */
    fun driveActivationPressTimeThresholdInMillisecondsDidChange(pressTimeThreshold: Long)

    /**
     * Observes whether the user action for drive activation is currently being pressed.
     *
     * @param isWaitingForResponse is true if user action for drive activation is currently being pressed
     */
    fun driveActivationIsWaitingForResponseDidChange(isWaitingForResponse: Boolean)

    /**
     * Observe the active activation process for a parking process via DriveActivation.
     */
    fun driveActivationParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus)

    /**
     * Observe occurrence of errors, by providing the current error status values.
     * These are failures that occur asynchronously during runtime or are part of the communication and the status values are not consumed by this interface.
     *
     * @param newErrorStatus The new error that occurred, or null if the error was cleared internally.
     */
    fun driveActivationErrorDidChange(newErrorStatus: InterruptionError?)

    /**
     * Observes whether the currently detected vehicle is an electrical vehicle or not.
     *
     * @param isElectricalVehicle true iff the detected vehicle has an electrical powertrain.
     */
    fun driveActivationIsElectricalVehicleDidChange(isElectricalVehicle: Boolean)
}
