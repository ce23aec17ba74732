/*
 * Declares the callbacks through which touch diagnosis state reaches the app. They decide when
 * TouchDiagnosisController's unlock can be called and report surface contact to the customer.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

/**
 * touchDiagnosisIsUnlockTouchThresholdExceeded passes false both when no surface connection is
 * detected and when no information is available, so false alone does not confirm a free surface.
 * The in-progress flag is true between a started unlock and its finish or cancel. The parking
 * maneuver status is provided so the app can check that unlock can be called at all.
 */
interface TouchDiagnosisObserver {

    /**
     * Observes the touch sensor status of the vehicle for surface connections interruption.
     * Every interruption of surface connection with vehicle shall be reported to customer in a proper way.
     *
     * @param isExceeded true when at least one connection on vehicle surface is detected. false otherwise.
     *                   Also false if no information is available.
     */
    fun touchDiagnosisIsUnlockTouchThresholdExceeded(isExceeded: Boolean)

    /**
     * Observes whether the unlock action can currently be used.
     *
     * @param isEnabled Whether the unlock action is currently enabled.
     */
    fun touchDiagnosisIsUnlockActionEnabledDidChange(isEnabled: Boolean)

    /**
     * @param newStatus The current parking maneuver status is provided to ensure that the unlock action can be called at all.
     */
    fun touchDiagnosisParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus)

    /**
     * @param isInProgress Whether the unlock action is currently in progress (started, but not yet finished or cancelled)
     */
    fun touchDiagnosisIsUnlockActionInProgressDidChange(isInProgress: Boolean)

    /**
     * Observe occurrence of errors, by providing the current error status values.
     * These are failures that occur asynchronously during runtime or are part of the communication and the status values are not consumed by this interface.
     *
     * @param newErrorStatus The new error that occurred, or null if the error was cleared internally.
     */
    fun touchDiagnosisErrorDidChange(newErrorStatus: InterruptionError?)
}
