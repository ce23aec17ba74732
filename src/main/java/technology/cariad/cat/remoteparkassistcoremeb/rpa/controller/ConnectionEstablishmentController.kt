/*
 * Declares the controller through which the app follows connection establishment, adding only
 * observer registration to RPAController.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

/**
 * An observer registered with notifyOnRegister true gets the current values at once, while with
 * false it waits for the next change. Either way it is notified until removeObserver is called.
 */
interface ConnectionEstablishmentController : RPAController {

    /**
     * Registers an observer for state updates of this controller.
     *
     * @param connectionEstablishmentObserver The connection establishment observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(
        connectionEstablishmentObserver: ConnectionEstablishmentObserver,
        notifyOnRegister: Boolean
    )

    /**
     * Unregisters a previously registered connection establishment observer.
     *
     * @param connectionEstablishmentObserver The connection establishment observer to unregister.
     */
    fun removeObserver(connectionEstablishmentObserver: ConnectionEstablishmentObserver)
}
