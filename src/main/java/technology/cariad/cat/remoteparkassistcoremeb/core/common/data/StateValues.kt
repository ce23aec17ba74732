package technology.cariad.cat.remoteparkassistcoremeb.core.common.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError

/**
 * Represents state values describing the current state of a given system, use-case, api, etc ...
 *
 * In order to provide access to some extended and subsystem-specific information, implementing
 * classes may override [toInterruptionError], which provides the underlying [InterruptionError].
 */
interface StateValues {

    /**
     * This method may be called to convert the implementing [StateValues] into an
     * [InterruptionError] for further use. Returns null unless overridden.
     *
     * @param isUndoingNotPossibleInterruption an optional Boolean flag used to denote a corner
     *  case where an interruption occurs due to the current system being in an invalid state while
     *  trying to undo the current maneuver.
     *
     * @param isMultiTouchDetected an optional Boolean flag used to denote a corner case where an
     *  interruption occurs due to multitouch being detected while in remote-drive.
     */
    fun toInterruptionError(
        isUndoingNotPossibleInterruption: Boolean = false,
        isScenarioSelectionFailed: Boolean? = null,
        isMultiTouchDetected: Boolean = false,
        holdKeyInterruption: Boolean = false,
        driveActivationThresholdNotReached: Boolean? = null
    ): InterruptionError? = null
}
