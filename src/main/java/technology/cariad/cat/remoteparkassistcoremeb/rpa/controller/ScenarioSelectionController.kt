package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption

/*
SCENARIO SELECTION
This class is responsible for the scenario selection and the interaction with the user as well as the scenario selection itself.
 */

interface ScenarioSelectionController : RPAController {

    /**
     * Registers an observer for state updates.
     *
     * @param scenarioSelectionObserver The scenario selection observer to register.
     * @param notifyOnRegister If set to true, the observer will be notified immediately on
     * registration with all current values.
     */
    fun addObserver(scenarioSelectionObserver: ScenarioSelectionObserver, notifyOnRegister: Boolean)

    /**
     * Unregisters a previously registered scenario observer.
     *
     * @param scenarioSelectionObserver The scenario selection observer to unregister.
     */
    fun removeObserver(scenarioSelectionObserver: ScenarioSelectionObserver)

    /**
     * Triggers the scenario selection via preciousREQ signal. Observe the scenario selection observer's callbacks
     * to receive updated status information.
     *
     * @param newScenario The new scenario selection to be set.
     */
    fun changeScenario(newScenario: ScenarioSelectionOption)

    /**
     * Triggers the change of the TPA maneuver's [AvailableTPAManeuver] via preciousREQ signal.
     *
     * @param parkingSlotId Identifier of selected slot
     */
    fun changeTPAManeuver(parkingSlotId: Int)

    /**
     * Returns the current [ParkingManeuverStatus].
     *
     * @return The [ParkingManeuverStatus]
     */
    val parkingManeuverStatus: ParkingManeuverStatus

    /**
     * The application shall ask the customer to turn-off the engine (or  to keep the engine turned off).
     * Remote parking shall be activated only when the RPA service reports  that the vehicle is ready for
     * activation of remote parking (maneuver interference == PARKING_LOTS_AVAILABLE (interference of vehicle itself)).
     */
    fun stopEngine()


    /**
     * Triggers the TPA parking via preciousREQ signal.
     */
    fun startParking()

    /**
     * Sends a preciousREQ to stop the parking process.
     */
    fun stopParking()
}
