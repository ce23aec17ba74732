/*
 * Declares the controller used once parking has finished, offering automatic closing of all
 * windows as a start/stop pair.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

/**
 * A window closing started with startCloseWindows can be stopped with stopCloseWindows. Whether
 * closing is supported, enabled and currently running is read from ParkingFinishedObserver.
 */
interface ParkingFinishedController : RPAController {

    /**
     * Registers an observer for state updates of this controller.
     *
     * @param parkingFinishedObserver The finished observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(
        parkingFinishedObserver: ParkingFinishedObserver,
        notifyOnRegister: Boolean
    )

    /**
     * Unregisters a previously registered finished observer.
     *
     * @param parkingFinishedObserver The finished observer to unregister.
     */
    fun removeObserver(parkingFinishedObserver: ParkingFinishedObserver)

    /**
     * Closes all windows of the vehicle automatically. This action can be stopped using stopCloseWindows.
     */
    fun startCloseWindows()

    /**
     * Stops the automated closing of all windows of the vehicle.
     */
    fun stopCloseWindows()
}
