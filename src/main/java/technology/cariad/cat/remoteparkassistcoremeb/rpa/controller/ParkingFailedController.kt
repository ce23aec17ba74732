/*
 * Declares the controller used after parking has failed, whose only action is reconnect.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

/**
 * reconnect takes no arguments and returns nothing. Offer it only while ParkingFailedObserver last
 * reported reconnect as possible; the outcome is learned through that observer.
 */
interface ParkingFailedController : RPAController {

    /**
     * Registers an observer for state updates of this controller.
     *
     * @param parkingFailedObserver The failed observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(parkingFailedObserver: ParkingFailedObserver, notifyOnRegister: Boolean)

    /**
     * Unregisters a previously registered failed observer.
     *
     * @param parkingFailedObserver The failed observer to unregister.
     */
    fun removeObserver(parkingFailedObserver: ParkingFailedObserver)

    /**
     * Triggers a reconnect. Use [ParkingFailedObserver.parkingFailedIsReconnectPossibleDidChange]
     * for finding out if it is currently possible.
     */
    fun reconnect()
}
