/*
 * Exposes the drive activation screen's state as StateFlows and starts and stops the activation
 * while the user holds the control.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlin.time.Duration
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

interface DriveActivationViewModel : RPAScreenViewModel {
    val isWaitingForResponse: StateFlow<Boolean>
    val isDriveActivationActionAllowed: StateFlow<Boolean>
    val isElectricalVehicle: StateFlow<Boolean>
    val error: StateFlow<InterruptionError?>
    val parkingManeuverStatus: StateFlow<ParkingManeuverStatus>
    val pressTimeThreshold: StateFlow<Duration>

    fun startActivation()
    fun stopActivation()
}
