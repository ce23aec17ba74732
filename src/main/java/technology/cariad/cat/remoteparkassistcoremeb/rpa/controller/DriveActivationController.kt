/*
 * Declares the drive activation controller: the app registers a DriveActivationObserver, calls
 * startActivationIfAllowed once activation is reported as allowed, and later calls stopActivation
 * to release the activation.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

/**
 * startActivationIfAllowed takes no press time, so the app keeps the press time itself and
 * compares it with the millisecond threshold delivered by the observer. The call returns nothing,
 * so its effect is read back through the observer.
 */
interface DriveActivationController : RPAController {

    /**
     * Registers an observer for state updates of this controller.
     *
     * @param driveActivationObserver The drive activation observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(driveActivationObserver: DriveActivationObserver, notifyOnRegister: Boolean)

    /**
     * Unregisters a previously registered drive activation observer.
     *
     * @param driveActivationObserver The drive activation observer to unregister.
     */
    fun removeObserver(driveActivationObserver: DriveActivationObserver)

    /**
     * Starts drive activation if it is allowed. Use the [DriveActivationObserver]'s callback [DriveActivationObserver.driveActivationIsDriveActivationActionAllowedDidChange] for finding out if it is allowed.
     *
     * The pressTime should be stored temporarily and being compared to the [DriveActivationObserver]'s callback [DriveActivationObserver.driveActivationPressTimeThresholdInMillisecondsDidChange]
     */
    fun startActivationIfAllowed()

    /**
     * Stops drive activation and releases the active activation of a previously started parking process.
     */
    fun stopActivation()
}
