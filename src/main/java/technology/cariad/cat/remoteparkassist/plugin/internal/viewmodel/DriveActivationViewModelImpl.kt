/*
 * Mirrors the drive-activation screen controller's state into read-only StateFlows and forwards
 * the user's start and stop actions back to it. Each observer callback overwrites one private
 * MutableStateFlow, and only the read-only views are exposed, so the controller callbacks are the
 * sole writers. The init block registers this object and signals appearance; close signals
 * disappearance and unregisters, after which the flows keep their last values.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import technology.cariad.cat.remoteparkassist.plugin.viewmodel.DriveActivationViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveActivationObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal class DriveActivationViewModelImpl(
    private val viewModelController: RPAViewModelController.DriveActivation,
    override val viewModelControllerHashCode: Int = viewModelController.hashCode()
) : CloseableRPAScreenViewModel, DriveActivationViewModel,
    DriveActivationObserver {

    /**
     * No mutable reference is kept, so this stays true for the object's whole lifetime.
     */
    override val isClosable = MutableStateFlow(true).asStateFlow()

    private val _isWaitingForResponse = MutableStateFlow(false)
    override val isWaitingForResponse = _isWaitingForResponse.asStateFlow()

    private val _isDriveActivationActionAllowed = MutableStateFlow(false)
    override val isDriveActivationActionAllowed = _isDriveActivationActionAllowed.asStateFlow()

    private val _isElectricalVehicle = MutableStateFlow(false)
    override val isElectricalVehicle = _isElectricalVehicle.asStateFlow()

    /**
     * Null means no interruption error is currently reported.
     */
    private val _error = MutableStateFlow<InterruptionError?>(null)
    override val error = _error.asStateFlow()

    private val _parkingManeuverStatus = MutableStateFlow(ParkingManeuverStatus.INIT)
    override val parkingManeuverStatus = _parkingManeuverStatus.asStateFlow()

    /**
     * Zero until the controller reports a threshold.
     */
    private val _pressTimeThreshold = MutableStateFlow(Duration.ZERO)
    override val pressTimeThreshold = _pressTimeThreshold.asStateFlow()

    override fun driveActivationErrorDidChange(newErrorStatus: InterruptionError?) {
        _error.value = newErrorStatus
    }
    override fun driveActivationIsDriveActivationActionAllowedDidChange(isDriveActivationActionAllowed: Boolean) {
        _isDriveActivationActionAllowed.value = isDriveActivationActionAllowed
    }
    override fun driveActivationIsElectricalVehicleDidChange(isElectricalVehicle: Boolean) {
        _isElectricalVehicle.value = isElectricalVehicle
    }
    override fun driveActivationIsWaitingForResponseDidChange(isWaitingForResponse: Boolean) {
        _isWaitingForResponse.value = isWaitingForResponse
    }
    override fun driveActivationParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus) {
        _parkingManeuverStatus.value = newStatus
    }

    override fun driveActivationPressTimeThresholdInMillisecondsDidChange(pressTimeThreshold: Long) {
        // The controller gives milliseconds; for example 1500 becomes a Duration of 1.5 seconds.
        _pressTimeThreshold.value = pressTimeThreshold.toDuration(DurationUnit.MILLISECONDS)
    }

    override fun startActivation() {
        // The permission check is left to the controller; this method does not read
        // isDriveActivationActionAllowed.
        viewModelController.startActivationIfAllowed()
    }

    override fun stopActivation() {
        viewModelController.stopActivation()
    }

    override fun close() {
        // Reverse of init: disappearance is signalled while still registered, then later callbacks
        // no longer update the flows.
        viewModelController.onDisappear()
        viewModelController.removeObserver(this)
    }

    init {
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
