/*
 * Describes what a parking-finished screen observes and triggers: vehicle state after the
 * maneuver, door, flap and window status, an optional error, and a pair of calls for closing
 * windows. Every value is a StateFlow, so a new collector gets the latest value first.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFinishedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedDoorsAndFlapsStatus

interface ParkingFinishedViewModel: RPAScreenViewModel {

    val hasUserTakenOverVehicle: StateFlow<Boolean>
    /**
     * May hold null, as may error and isClosingWindowsSupported, so readers must handle the absent
     * case.
     */
    val activeParkingManeuver: StateFlow<ParkingManeuverStatus?>
    val doorsAndFlapsStatus: StateFlow<ParkingFinishedDoorsAndFlapsStatus>
    val isHavingOpenWindows: StateFlow<Boolean?>
    val error: StateFlow<ParkingFinishedError?>

    val isTargetPositionReached: StateFlow<Boolean>
    val isAwaitingFinished: StateFlow<Boolean>
    val isParkingFinishedWithoutWarnings: StateFlow<Boolean>

    val isSafeLockActive: StateFlow<Boolean>
    val isHandbrakeActive: StateFlow<Boolean?>
    val isChargerUnlocking: StateFlow<Boolean>
    val isEngineTurnedOff: StateFlow<Boolean?>

    val isClosingWindows: StateFlow<Boolean>
    val isSunroofAvailable: StateFlow<Boolean>
    val isCloseWindowsEnabled: StateFlow<Boolean>
    val isClosingWindowsSupported: StateFlow<Boolean?>
    override val isClosable: StateFlow<Boolean>

    /**
     * Window closing is started and stopped by two explicit calls.
     */
    fun startCloseWindows()
    fun stopCloseWindows()

    override fun closeRPAModule()
}
