/*
 * Declares the drive correction controller, through which the user moves the vehicle forward or
 * backward and then ends the maneuver with stopParking. Each direction is a start/stop pair tied
 * to the beginning and end of a press gesture, and whether a direction is possible arrives through
 * DriveCorrectionObserver.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

/**
 * Pair every start with its stop in the same direction, e.g. startCorrectionMoveForward when a
 * press begins and stopCorrectionMoveForward when it ends. Check that direction's possibility flag
 * before each start. The calls return nothing, so the result is read from the observer's movement
 * status and error callbacks.
 */
interface DriveCorrectionController : RPAController {

    /**
     * Registers an observer for state updates.
     *
     * @param driveCorrectionObserver The drive correction observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(
        driveCorrectionObserver: DriveCorrectionObserver,
        notifyOnRegister: Boolean
    )

    /**
     * Unregisters a previously registered drive correction observer.
     *
     * @param driveCorrectionObserver The drive correction observer to unregister.
     */
    fun removeObserver(driveCorrectionObserver: DriveCorrectionObserver)

    // move forward

    /**
     * Starts a drive command to move the vehicle forward. Use the drive correction observer's
     * callback for [DriveCorrectionObserver.driveCorrectionIsDriveForwardPossibleDidChange] to find
     * out if it is currently possible.
     *
     * This should be used with a 'press' or 'long press' gesture:
     * [DriveCorrectionController.startCorrectionMoveForward] when the 'press' starts and
     * [DriveCorrectionController.stopCorrectionMoveForward] when the 'press' ends.
     */
    fun startCorrectionMoveForward()

    /**
     * Stops the drive command to move the vehicle forward.
     */
    fun stopCorrectionMoveForward()

    // move backward

    /**
     * Starts a drive command to move the vehicle backward. Use the drive correction observer's
     * callback for [DriveCorrectionObserver.driveCorrectionIsDriveBackwardPossibleDidChange] to find
     * out if it is currently possible.
     *
     * This should be used with a 'press' or 'long press' gesture:
     * [DriveCorrectionController.startCorrectionMoveBackward] when the 'press' starts and
     * [DriveCorrectionController.stopCorrectionMoveBackward] when the 'press' ends.
     */
    fun startCorrectionMoveBackward()

    /**
     * Stops the drive command to move the vehicle backward.
     */
    fun stopCorrectionMoveBackward()

    // parking finished

    /**
     * Finishes the drive correction.
     */
    fun stopParking()
}
