/*
 * Exposes the touch diagnosis screen's state as StateFlows and drives its unlock through three
 * calls: start, cancel and finish.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus

interface TouchDiagnosisViewModel: RPAScreenViewModel {

    val parkingManeuverStatus: StateFlow<ParkingManeuverStatus>
    val isUnlockActionEnabled: StateFlow<Boolean>
    /**
     * Kept apart from isUnlockActionEnabled and isUnlockActionInProgress, so each flag can be
     * observed on its own.
     */
    val isUnlockTouchThresholdExceeded: StateFlow<Boolean>
    val isUnlockActionInProgress: StateFlow<Boolean>
    val error: StateFlow<InterruptionError?>
    override val isClosable: StateFlow<Boolean>

    override fun closeRPAModule()

    fun startUnlock()
    fun cancelUnlock()
    fun finishUnlock()

}
