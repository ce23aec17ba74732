/*
 * Declares the drive controller with paired start and stop calls for undoing via stop engine and
 * for start parking. It also offers a one-shot stopEngine request that asks the vehicle to turn a
 * running engine off.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

/**
 * Every call returns Unit, so whether startUndoing or startParking may be used is read beforehand
 * from DriveObserver's possibility callbacks. Each start is meant to be ended by its matching stop
 * call.
 */
interface DriveController : RPAController {

    /**
     * Registers an observer for state updates.
     *
     * @param driveObserver The drive observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(driveObserver: DriveObserver, notifyOnRegister: Boolean)

    /**
     * Unregisters a previously registered drive observer.
     *
     * @param driveObserver The drive observer to unregister.
     */
    fun removeObserver(driveObserver: DriveObserver)

    // stop engine (emergency stop)

    /**
     * Starts the stop engine process. Use the drive observer's callback for [DriveObserver.driveIsUndoActionPossibleDidChange] for finding out if it is currently possible.
     *
     * If it is possible then the preciousREQ signal is being sent.
     */
    fun startUndoing()

    /**
     * Stops the stop engine process.
     */
    fun stopUndoing()

    // start parking

    /**
     * Starts the start parking process. Use the drive observer's callback for [DriveObserver.driveIsParkActionPossibleDidChange] for finding out if it is currently possible.
     *
     * If it is possible then the preciousREQ signal is being sent.
     */
    fun startParking()

    /**
     * Stops the start parking process.
     */
    fun stopParking()

    /**
     * Asks the vehicle to stop the engine if it's running to save some energy.
     */
    fun stopEngine()
}
