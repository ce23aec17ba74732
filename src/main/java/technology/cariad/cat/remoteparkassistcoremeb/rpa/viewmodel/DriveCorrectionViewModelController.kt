/*
 * Drives the drive-correction screen. It turns sub-screen states from the MLB and PPE state
 * machines (updateMLB/updatePPE) and vehicle state values (onStateValuesChange) into published
 * fields: forward/backward availability, movement status, maneuver status, trajectory and an
 * interruption error. The two input paths share multiTouchDetected, holdKeyInterruption and
 * latestStateValues, and each path ends by recomputing the error from the latest values and flags.
 * Every private setter notifies the registered DriveCorrectionObserver instances only when its
 * value actually changes. Public commands become UserAction triggers, and the start commands are
 * gated by the availability flags.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion.toParkingManeuverStatus
import kotlin.reflect.KClass
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.StoppingReasonError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.InterruptionResolveAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.KeyStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveCorrectionObserver
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveCorrectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory.MLBTrajectoryBuilder
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveCorrectionState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory.PPETrajectoryBuilder

/**
 * This controller represents the drive correction screen.
 */
internal class DriveCorrectionViewModelController(
    dependencies: RemoteParkAssistDependencies
) : ViewModelController(dependencies),
    RPAViewModelController.DriveCorrection {

    /**
     * The screen this controller stands for; it is active only for the state classes listed below.
     */
    override val representingScreen = Screen.DRIVE_CORRECTION
    /**
     * Accepts the drive-correction states of both the MLB and the PPE platforms, which is why
     * updateMLB and updatePPE carry parallel logic.
     */
    override val supportedScreenStates: Set<KClass<out StateMachineState>> = setOf(
        MLBDriveCorrectionState::class,
        PPEDriveCorrectionState::class,
    )

    /**
     * One entry for each UserAction sent by the command methods below: the two start commands, the
     * two stop commands and stopParking.
     */
    override val supportedUserActions = setOf(
        UserAction.DRIVE_START_PARKING,
        UserAction.DRIVE_START_UNDOING,
        UserAction.DRIVE_STOP_PARKING,
        UserAction.DRIVE_STOP_UNDOING,
        UserAction.STOP_ENGINE,
    )

    /**
     * Holds the registered observers; every change notification from the setters goes through
     * dispatchForEachObserver on this instance.
     */
    private val observing = Observing<DriveCorrectionObserver>(dependencies.dispatcher)

    /**
     * Starting values of the published fields; addObserver replays them to an observer registered
     * before any update arrives.
     */
    private var driveMovementStatus = DriveMovementStatus.NONE
    private var error: InterruptionError? = null
    private var parkingManeuverStatus = ParkingManeuverStatus.INIT
    private var vehicleTrajectory: TrajectoryData? = null

    /**
     * Both flags start false, so a start command is rejected with a warning until an Init or
     * Parking sub-state enables them.
     */
    private var isDriveBackwardPossible = false
    private var isDriveForwardPossible = false

    /**
     * Stays null until the first onStateValuesChange, and in that case updateRPAError sets the
     * error to null. Sub-screen updates reuse it so they can recompute the error without fresh
     * values.
     */
    private var latestStateValues: StateValues? = null

    /**
     * Set to true only by InvalidTouchState; every other handled sub-state resets it to false.
     */
    private var multiTouchDetected = false
    /**
     * Set to true only by PausedAndHoldKeyInterruption. Every other sub-state resets it, and a key
     * status of KEY_IN_RANGE in onStateValuesChange also clears it.
     */
    private var holdKeyInterruption = false

    /**
     * When notifyOnRegister is true, all six current values are pushed directly to the new
     * observer, not through the dispatcher. This lets a late observer start from the same state
     * that earlier observers already hold.
     */
    override fun addObserver(driveCorrectionObserver: DriveCorrectionObserver, notifyOnRegister: Boolean) {
        observing.addObserver(driveCorrectionObserver)
        if (notifyOnRegister) {
            driveCorrectionObserver.driveCorrectionDriveMovementStatusDidChange(driveMovementStatus)
            driveCorrectionObserver.driveCorrectionIsDriveForwardPossibleDidChange(isDriveForwardPossible)
            driveCorrectionObserver.driveCorrectionIsDriveBackwardPossibleDidChange(isDriveBackwardPossible)
            driveCorrectionObserver.driveCorrectionErrorDidChange(error)
            driveCorrectionObserver.driveCorrectionParkingManeuverStatusDidChange(parkingManeuverStatus)
            driveCorrectionObserver.driveCorrectionVehicleTrajectoryDidChange(vehicleTrajectory)
        }
    }

    override fun removeObserver(driveCorrectionObserver: DriveCorrectionObserver) {
        observing.removeObserver(driveCorrectionObserver)
    }

    fun getDriveMovementStatus(): DriveMovementStatus {
        return driveMovementStatus
    }

    fun getError(): InterruptionError? {
        return error
    }

    fun getParkingManeuverStatus(): ParkingManeuverStatus {
        return parkingManeuverStatus
    }

    fun getVehicleTrajectory(): TrajectoryData? {
        return vehicleTrajectory
    }

    fun isDriveBackwardPossible(): Boolean {
        return isDriveBackwardPossible
    }

    fun isDriveForwardPossible(): Boolean {
        return isDriveForwardPossible
    }

    /**
     * Sends DRIVE_START_UNDOING only while backward driving is allowed; otherwise it only logs a
     * warning and triggers nothing.
     */
    override fun startCorrectionMoveBackward() {
        if (isDriveBackwardPossible) {
            triggerUserAction(UserAction.DRIVE_START_UNDOING)
        } else {
            dependencies.logger.warn("startCorrectionMoveBackward() was called, but is currently not allowed!")
        }
    }

    /**
     * Same gating as the backward command, checked against isDriveForwardPossible and sending
     * DRIVE_START_PARKING.
     */
    override fun startCorrectionMoveForward() {
        if (isDriveForwardPossible) {
            triggerUserAction(UserAction.DRIVE_START_PARKING)
        } else {
            dependencies.logger.warn("startCorrectionMoveForward() was called, but is currently not allowed!")
        }
    }

    /**
     * Stop commands ignore the availability flags, so a stop is still sent after InvalidTouchState
     * or an interruption has set both flags to false.
     */
    override fun stopCorrectionMoveBackward() {
        triggerUserAction(UserAction.DRIVE_STOP_UNDOING)
    }

    override fun stopCorrectionMoveForward() {
        triggerUserAction(UserAction.DRIVE_STOP_PARKING)
    }

    /**
     * Ends the parking session by triggering STOP_ENGINE, with no precondition.
     */
    override fun stopParking() {
        triggerUserAction(UserAction.STOP_ENGINE)
    }

    override fun toRPAViewModel(): RPAViewModelController {
        return this
    }

    override fun updateMEB(newState: MEBSubScreenState) {
        // MEB sub screen states are not handled by this controller.
    }

    /**
     * Maps each MLB sub-state to availability, movement status and the two interruption flags.
     * Example: ParkingForward gives both directions allowed and status PARKING. Only Init sets the
     * trajectory, so the other states keep the last one. The error is recomputed last, after the
     * flags are set.
     */
    override fun updateMLB(newState: MLBSubScreenState) {
        when (newState) {
            is MLBDriveCorrectionState.Init -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
                setDriveMovementStatus(DriveMovementStatus.NONE)

                multiTouchDetected = false
                holdKeyInterruption = false

                setVehicleTrajectory(MLBTrajectoryBuilder.defaultTrajectory)
            }

            is MLBDriveCorrectionState.ParkingForward,
            is MLBDriveCorrectionState.RequestedParkingForward -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
                setDriveMovementStatus(DriveMovementStatus.PARKING)

                multiTouchDetected = false
                holdKeyInterruption = false
            }

            is MLBDriveCorrectionState.ParkingBackward,
            is MLBDriveCorrectionState.RequestedParkingBackward -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
                setDriveMovementStatus(DriveMovementStatus.UNDOING)

                multiTouchDetected = false
                holdKeyInterruption = false
            }

            is MLBDriveCorrectionState.PausedParking -> {
                setDriveMovementStatus(DriveMovementStatus.PAUSE_PARKING)
                resolveRPAError()

                multiTouchDetected = false
                holdKeyInterruption = false
            }

            is MLBDriveCorrectionState.PausedAndHoldKeyInterruption -> {
                setDriveMovementStatus(DriveMovementStatus.PAUSE_PARKING)

                multiTouchDetected = false
                resolveRPAError()
                holdKeyInterruption = true
            }

            is MLBSubStateMachine.InvalidTouchState -> {
                setDriveForwardPossible(false)
                setDriveBackwardPossible(false)
                setDriveMovementStatus(DriveMovementStatus.PAUSE_PARKING)

                multiTouchDetected = true
                holdKeyInterruption = false
            }

            else -> {
                setDriveMovementStatus(DriveMovementStatus.NONE)
                setDriveForwardPossible(false)
                setDriveBackwardPossible(false)

                multiTouchDetected = false
                holdKeyInterruption = false
            }
        }
        // Uses latestStateValues, which can be stale or null. If it is null, the error becomes
        // null even in InvalidTouchState.
        updateRPAError(
            latestStateValues,
            holdKeyInterruption,
            multiTouchDetected
        )
    }

    /**
     * Same mapping as updateMLB, applied to the PPE sub-state classes and using the PPE default
     * trajectory.
     */
    override fun updatePPE(newState: PPESubScreenState) {
        when (newState) {
            is PPEDriveCorrectionState.Init -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
                setDriveMovementStatus(DriveMovementStatus.NONE)

                multiTouchDetected = false
                holdKeyInterruption = false
                setVehicleTrajectory(PPETrajectoryBuilder.defaultTrajectory)
            }

            is PPEDriveCorrectionState.ParkingForward,
            is PPEDriveCorrectionState.RequestedParkingForward -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
                setDriveMovementStatus(DriveMovementStatus.PARKING)

                multiTouchDetected = false
                holdKeyInterruption = false
            }

            is PPEDriveCorrectionState.ParkingBackward,
            is PPEDriveCorrectionState.RequestedParkingBackward -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
                setDriveMovementStatus(DriveMovementStatus.UNDOING)

                multiTouchDetected = false
                holdKeyInterruption = false
            }

            is PPEDriveCorrectionState.PausedParking -> {
                setDriveMovementStatus(DriveMovementStatus.PAUSE_PARKING)
                resolveRPAError()

                multiTouchDetected = false
                holdKeyInterruption = false
            }

            is PPEDriveCorrectionState.PausedAndHoldKeyInterruption -> {
                setDriveMovementStatus(DriveMovementStatus.PAUSE_PARKING)

                multiTouchDetected = false
                resolveRPAError()
                holdKeyInterruption = true
            }

            is PPESubStateMachine.InvalidTouchState -> {
                setDriveForwardPossible(false)
                setDriveBackwardPossible(false)
                setDriveMovementStatus(DriveMovementStatus.PAUSE_PARKING)

                multiTouchDetected = true
                holdKeyInterruption = false
            }

            else -> {
                setDriveMovementStatus(DriveMovementStatus.NONE)
                setDriveForwardPossible(false)
                setDriveBackwardPossible(false)

                multiTouchDetected = false
                holdKeyInterruption = false
            }
        }
        // Same recomputation as in updateMLB, with the flags this PPE update just set.
        updateRPAError(
            latestStateValues,
            holdKeyInterruption,
            multiTouchDetected
        )
    }

    /**
     * Decides availability from the current error. A StoppingReasonError is handled by its type;
     * any other error, or no error at all, enables both directions. Example: a StoppingReasonError
     * of type WAITING_FOR_CHANGE_ON_VEHICLE disables both directions.
     */
    private fun resolveRPAError() {
        val remoteParkAssistError = getError()
        when (remoteParkAssistError) {
            is StoppingReasonError -> {
                val stoppingReasonError = remoteParkAssistError
                updateDriveActionsForInterruptionResolveAction(
                    stoppingReasonError.type
                )
            }

            else -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
            }
        }
    }

    /**
     * All setters follow the same rule: store the value and notify observers only if it differs.
     * Repeated updates with the same sub-state therefore send nothing.
     */
    private fun setDriveBackwardPossible(value: Boolean) {
        if (isDriveBackwardPossible != value) {
            isDriveBackwardPossible = value
            observing.dispatchForEachObserver {
                it.driveCorrectionIsDriveBackwardPossibleDidChange(
                    value
                )
            }
        }
    }

    private fun setDriveForwardPossible(value: Boolean) {
        if (isDriveForwardPossible != value) {
            isDriveForwardPossible = value
            observing.dispatchForEachObserver {
                it.driveCorrectionIsDriveForwardPossibleDidChange(
                    value
                )
            }
        }
    }


    private fun setDriveMovementStatus(value: DriveMovementStatus) {
        if (driveMovementStatus != value) {
            driveMovementStatus = value
            observing.dispatchForEachObserver {
                it.driveCorrectionDriveMovementStatusDidChange(
                    value
                )
            }
        }
    }

    /**
     * The comparison uses equals, so a recomputed error equal to the stored one does not notify
     * observers again.
     */
    private fun setError(value: InterruptionError?) {
        if (error != value) {
            error = value
            observing.dispatchForEachObserver { it.driveCorrectionErrorDidChange(value) }
        }
    }

    private fun setParkingManeuverStatus(value: ParkingManeuverStatus) {
        if (parkingManeuverStatus != value) {
            parkingManeuverStatus = value
            observing.dispatchForEachObserver {
                it.driveCorrectionParkingManeuverStatusDidChange(
                    value
                )
            }
        }
    }

    /**
     * Compared by equals like the other fields. Setting the same default trajectory again on a
     * repeated Init sends nothing.
     */
    private fun setVehicleTrajectory(value: TrajectoryData?) {
        if (vehicleTrajectory != value) {
            vehicleTrajectory = value
            observing.dispatchForEachObserver { it.driveCorrectionVehicleTrajectoryDidChange(value) }
        }
    }

    /**
     * USER_ACTION_REQUIRED lets the user drive in either direction to resolve the interruption.
     * WAITING_FOR_CHANGE_ON_VEHICLE blocks both directions until the vehicle side changes.
     */
    private fun updateDriveActionsForInterruptionResolveAction(
        interruptionResolveAction: InterruptionResolveAction
    ) {
        when (interruptionResolveAction) {
            InterruptionResolveAction.USER_ACTION_REQUIRED -> {
                setDriveForwardPossible(true)
                setDriveBackwardPossible(true)
            }

            InterruptionResolveAction.WAITING_FOR_CHANGE_ON_VEHICLE -> {
                setDriveForwardPossible(false)
                setDriveBackwardPossible(false)
            }
        }
    }

    /**
     * Updates the maneuver status and may clear holdKeyInterruption, then stores the values and
     * recomputes the error. MEB values are still stored and still feed the error, even though
     * their branch does nothing.
     */
    override fun onStateValuesChange(values: StateValues) {
        when (values) {
            is MEBStateValues -> {
                // MEB state values are not handled by this controller.
            }
            is MLBStateValues -> {
                // MLB reports its own maneuver status type, so it is converted first; the PPE
                // branch passes the value through unchanged.
                setParkingManeuverStatus(
                    values.parkingManeuverStatus.toParkingManeuverStatus()
                )
                // A key back in range clears the hold-key part of the error immediately. It stays
                // cleared even though the sub-state may still be PausedAndHoldKeyInterruption,
                // until a new sub-screen update sets the flag to true again.
                if (values.keyStatus == KeyStatusMLB.KEY_IN_RANGE) {
                    holdKeyInterruption = false
                }
            }
            is PPEStateValues -> {
                setParkingManeuverStatus(values.parkingManeuverStatus)
                if (values.keyStatus == KeyStatusPPE.KEY_IN_RANGE) {
                    holdKeyInterruption = false
                }
            }
        }
        // Stored before the recomputation so that later updateMLB/updatePPE calls can rebuild the
        // error from these values.
        latestStateValues = values

        updateRPAError(values, holdKeyInterruption, multiTouchDetected)
    }

    /**
     * The flags arrive as parameters, and every caller passes the current field values. With null
     * values the error is set to null; otherwise the values build the error through
     * toInterruptionError.
     */
    private fun updateRPAError(
        values: StateValues?,
        holdKeyInterruption: Boolean,
        multiTouchDetected: Boolean
    ) {
        setError(
            values?.toInterruptionError(
                isMultiTouchDetected = multiTouchDetected,
                holdKeyInterruption = holdKeyInterruption
            )
        )
    }
}
