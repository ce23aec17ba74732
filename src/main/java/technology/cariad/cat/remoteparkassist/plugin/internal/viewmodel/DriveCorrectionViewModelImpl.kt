/*
 * Exposes the drive-correction screen's state as read-only StateFlows fed by controller callbacks,
 * and relays forward, backward and stop-parking commands to the controller. Movement in each
 * direction has separate start and stop calls, and this class keeps no record of which movement is
 * active, so pairing them is left to the caller and the controller. Lifetime follows the same
 * pattern as the other screen view models: init registers and calls onAppear, close calls
 * onDisappear and unregisters.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveCorrectionViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveCorrectionObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal class DriveCorrectionViewModelImpl(
    private val viewModelController: RPAViewModelController.DriveCorrection,
    override val viewModelControllerHashCode: Int = viewModelController.hashCode()
) : CloseableRPAScreenViewModel, DriveCorrectionViewModel,
    DriveCorrectionObserver {

    override val isClosable = MutableStateFlow(true).asStateFlow()

    /**
     * NONE until the controller reports a movement status.
     */
    private val _driveMovementStatus = MutableStateFlow(DriveMovementStatus.NONE)
    override val driveMovementStatus = _driveMovementStatus.asStateFlow()

    /**
     * Both directions start as not possible, so anything bound to these flows treats movement as
     * unavailable until the first callback.
     */
    private val _isDriveForwardPossible = MutableStateFlow(false)
    override val isDriveForwardPossible = _isDriveForwardPossible.asStateFlow()

    private val _isDriveBackwardPossible = MutableStateFlow(false)
    override val isDriveBackwardPossible = _isDriveBackwardPossible.asStateFlow()

    /**
     * Null means no interruption error is currently reported.
     */
    private val _error = MutableStateFlow<InterruptionError?>(null)
    override val error = _error.asStateFlow()

    private val _parkingManeuverStatus = MutableStateFlow(ParkingManeuverStatus.INIT)
    override val parkingManeuverStatus = _parkingManeuverStatus.asStateFlow()

    override fun driveCorrectionDriveMovementStatusDidChange(newStatus: DriveMovementStatus) {
        _driveMovementStatus.value = newStatus
    }
    override fun driveCorrectionErrorDidChange(newErrorStatus: InterruptionError?) {
        _error.value = newErrorStatus
    }
    override fun driveCorrectionIsDriveBackwardPossibleDidChange(newStatus: Boolean) {
        _isDriveBackwardPossible.value = newStatus
    }
    override fun driveCorrectionIsDriveForwardPossibleDidChange(newStatus: Boolean) {
        _isDriveForwardPossible.value = newStatus
    }
    override fun driveCorrectionParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus) {
        _parkingManeuverStatus.value = newStatus
    }

    override fun driveCorrectionVehicleTrajectoryDidChange(newStatus: TrajectoryData?) {
    }

    /**
     * Each command is passed straight through; whether the move is permitted is decided by the
     * controller, not by the possibility flows held here.
     */
    override fun startCorrectionMoveBackward() {
        viewModelController.startCorrectionMoveBackward()
    }

    override fun startCorrectionMoveForward() {
        viewModelController.startCorrectionMoveForward()
    }

    override fun stopCorrectionMoveBackward() {
        viewModelController.stopCorrectionMoveBackward()
    }

    override fun stopCorrectionMoveForward() {
        viewModelController.stopCorrectionMoveForward()
    }

    /**
     * Separate from the per-direction stop calls above and forwarded as-is.
     */
    override fun stopParking() {
        viewModelController.stopParking()
    }

    override fun close() {
        viewModelController.onDisappear()
        viewModelController.removeObserver(this)
    }

    init {
        // Observer first, then onAppear, so callbacks triggered by appearing are received;
        // notifyOnRegister = true asks for current values on registration, replacing the
        // defaults above.
        viewModelController.addObserver(
            this,
            notifyOnRegister = true
        )
        viewModelController.onAppear()
    }

    override fun closeRPAModule() {
        viewModelController.closeScreen()
    }
}
