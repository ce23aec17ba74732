/*
 * Declares what a drive-correction screen reads and triggers. Its status, movement, possibility
 * and error values are StateFlows, so each always holds a current value. Forward and backward
 * correction moves are driven through start and stop calls.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

interface DriveCorrectionViewModel: RPAScreenViewModel {

    val parkingManeuverStatus: StateFlow<ParkingManeuverStatus>
    val driveMovementStatus: StateFlow<DriveMovementStatus>
    val isDriveForwardPossible: StateFlow<Boolean>
    val isDriveBackwardPossible: StateFlow<Boolean>
    val error: StateFlow<InterruptionError?>
    override val isClosable: StateFlow<Boolean>

    override fun closeRPAModule()

    /**
     * Forward and backward moves each have their own start and stop pair, four calls in all.
     */
    fun startCorrectionMoveForward()
    fun startCorrectionMoveBackward()

    fun stopCorrectionMoveForward()
    fun stopCorrectionMoveBackward()

    fun stopParking()

}
