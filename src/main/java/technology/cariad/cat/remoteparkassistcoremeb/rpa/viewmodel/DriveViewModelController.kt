/*
 * Keeps the drive screen's view model for remote parking in step with two inputs. The first is raw
 * state values from the vehicle, which arrive in onStateValuesChange. The second is
 * sub-state-machine states for the MEB, MLB and PPE platforms, which arrive in updateMEB,
 * updateMLB and updatePPE. Both paths write the same observable properties, and each property's
 * private setter notifies every registered DriveObserver only when the value really changes. The
 * interruption error is rebuilt at the end of every update from the last stored state values and
 * three private flags, so those flags must be set before that final call.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion.toParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion.toParkingManeuverStatus
import kotlin.reflect.KClass
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.KeyStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveObserver
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory.MLBTrajectoryBuilder
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory.MLBVehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory.PPETrajectoryBuilder
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory.PPEVehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isTrainedParking

/**
 * Implements the Drive view model on top of ViewModelController; trajectoryConfig is only used to
 * construct the two per-platform trajectory builders.
 */
internal class DriveViewModelController(
    dependencies: RemoteParkAssistDependencies,
    trajectoryConfig: TrajectoryConfig
) : ViewModelController(dependencies), RPAViewModelController.Drive {

    override val representingScreen: Screen
        get() = Screen.DRIVE

    /**
     * Per-platform drive states this controller declares support for; the update methods also
     * match each sub state machine's InvalidTouchState, which is not in this set.
     */
    override val supportedScreenStates: Set<KClass<out StateMachineState>> = setOf(
        MEBDriveState::class,
        MLBDriveState::class,
        PPEDriveState::class
    )
    /**
     * User actions this controller may send; each command method below triggers exactly one of
     * them.
     */
    override val supportedUserActions: Set<UserAction> = setOf(
        UserAction.DRIVE_START_PARKING,
        UserAction.DRIVE_STOP_PARKING,
        UserAction.DRIVE_START_UNDOING,
        UserAction.DRIVE_STOP_UNDOING,
        UserAction.STOP_ENGINE
    )

    /**
     * Sends STOP_ENGINE once the vehicle is in its target position and undoing is either not
     * possible right now or not supported at all. Example: in target, undo possible and undo
     * supported gives no action; set isUndoActionSupported to false and the engine stop fires. It
     * is called on every MEB state-values update and on MEB TargetPositionReached, so it can fire
     * again on each such call while the condition holds.
     */
    private fun triggerStopEngineIfNecessary() {
        if (isInTargetPosition && (!isUndoActionPossible || !isUndoActionSupported)) {
            triggerUserAction(UserAction.STOP_ENGINE)
        }
    }
    /**
     * Re-reads isUndoPossible from the values last stored by onStateValuesChange, so a later
     * sub-state restores the flag after InvalidTouchState or BadConnection forced it to false.
     * While no values have arrived, no branch matches and the flag keeps its current value.
     */
    private fun updateIsUndoActionPossible() {
        when (latestStateValues) {
            is MEBStateValues -> isUndoActionPossible = (latestStateValues as MEBStateValues).isUndoPossible
            is MLBStateValues -> isUndoActionPossible = (latestStateValues as MLBStateValues).isUndoPossible
            is PPEStateValues -> isUndoActionPossible = (latestStateValues as PPEStateValues).isUndoPossible
        }
    }
    /**
     * Interruption error shown on the drive screen; only updateRPAError writes it, and observers
     * are told only when it differs from the previous error.
     */
    override var error: InterruptionError? = null
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveErrorDidChange(value) }
            }
        }
    /**
     * Set only by the PausedUndoingNotPossible states and cleared by every other handled sub-state
     * except BadConnection, which also clears it.
     */
    private var hasUndoingNotPossibleInterruption: Boolean = false
    /**
     * True from a platform's InvalidTouchState until the next handled sub-state resets it; MLB and
     * PPE BadConnection leave it as it was.
     */
    private var multiTouchDetected: Boolean = false
    /**
     * Raised by the MLB and PPE PausedAndHoldKeyInterruption states; cleared by their other
     * sub-states and by incoming values that report the key in range.
     */
    private var holdKeyInterruption: Boolean = false
    /**
     * Null until the first state values arrive; while it is null, every sub-state update sets
     * error to null through updateRPAError.
     */
    private var latestStateValues: StateValues? = null
    /**
     * Rebuilds error from the given values and flags; because of the safe call, null values give a
     * null error whatever the flags are.
     */
    private fun updateRPAError(values: StateValues?, isUndoingNotPossibleInterruption: Boolean, multiTouchDetected: Boolean, holdKeyInterruption: Boolean) {
        error = values?.toInterruptionError(
            isUndoingNotPossibleInterruption = isUndoingNotPossibleInterruption,
            isMultiTouchDetected = multiTouchDetected,
            holdKeyInterruption = holdKeyInterruption
        )
    }

    /**
     * Last parking side reported in MLB values; only the MLB trajectory build reads it, and any
     * value other than STRAIGHT, including the starting INIT, counts as not straight.
     */
    private var parkingSideStatus = ParkingSideStatus.INIT
    /**
     * One builder per platform, created once and reused on every update; each is fed by an update
     * call and then read with getTrajectory, so the two calls must stay in that order.
     */
    private val trajectoryBuilderMLB = MLBTrajectoryBuilder(trajectoryConfig)
    private val trajectoryBuilderPPE = PPETrajectoryBuilder(trajectoryConfig)

    /**
     * Feeds an MLB trajectory into its builder together with the current movement status and
     * straight-line flag, then reads back the built result. A null input returns null without
     * touching the builder. This runs inside a background dispatch, so it reads
     * driveMovementStatus and parkingSideStatus as they are when it executes.
     */
    private fun toTrajectoryData(trajectory: MLBVehicleTrajectory?): TrajectoryData? {
        trajectory?.let {
            trajectoryBuilderMLB.updateTrajectory(
                newTrajectoryMessage = it,
                driveMovementStatus = driveMovementStatus,
                isParkingSideStraight = parkingSideStatus == ParkingSideStatus.STRAIGHT
            )
            return trajectoryBuilderMLB.trajectory
        }
        return null
    }
    /**
     * PPE counterpart that passes only the trained-parking flag, derived from
     * parkingManeuverStatus; onStateValuesChange sets that status before it dispatches this work.
     */
    private fun toTrajectoryData(trajectory: PPEVehicleTrajectory?): TrajectoryData? {
        trajectory?.let {
            trajectoryBuilderPPE.update(
                newTrajectoryMessage = it,
                isTPAManeuver = parkingManeuverStatus.isTrainedParking()
            )
            return trajectoryBuilderPPE.trajectory
        }
        return null
    }

    /**
     * Set only by the sub-state updates: NONE for Init, target and invalid-touch states; PARKING
     * or UNDOING while moving; PAUSE_PARKING for the paused and bad-connection states.
     */
    override var driveMovementStatus: DriveMovementStatus = DriveMovementStatus.NONE
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveMovementStatusDidChange(value) }
            }
        }

    /**
     * False only in TargetPositionReached, BadConnection and InvalidTouchState; startParking
     * checks it before it sends anything.
     */
    override var isParkActionPossible: Boolean = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveIsParkActionPossibleDidChange(value) }
            }
        }

    /**
     * Written directly from state values, and on sub-state changes either through
     * updateIsUndoActionPossible or forced to false; startUndoing and triggerStopEngineIfNecessary
     * read it.
     */
    override var isUndoActionPossible: Boolean = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveIsUndoActionPossibleDidChange(value) }
            }
        }

    /**
     * Only updateMEB changes this; the MLB and PPE sub-states leave it at its last value.
     */
    override var isInTargetPosition: Boolean = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveIsInTargetPositionDidChange(value) }
            }
        }

    /**
     * MEB and MLB values are converted from raw signals, while PPE values already carry the
     * status.
     */
    override var parkingManeuverStatus: ParkingManeuverStatus = ParkingManeuverStatus.INIT
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveParkingManeuverStatusDidChange(value) }
            }
        }

    override var currentScenario: ScenarioSelectionOption  = ScenarioSelectionOption.INIT
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveCurrentScenarioDidChange(value) }
            }
        }

    /**
     * Replaced by the platform default on MLB and PPE Init, and otherwise only by a non-null
     * trajectory built in the background, so values without a trajectory keep the one already
     * shown.
     */
    override var vehicleTrajectory: TrajectoryData? = null
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveVehicleTrajectoryDidChange(value) }
            }
        }

    /**
     * Set to true for MEB and PPE values; MLB values carry the flag themselves.
     */
    override var isUndoActionSupported: Boolean = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveIsUndoActionSupportedDidChange(value) }
            }
        }

    /**
     * The setters above use this registry even though it is declared after them. That works
     * because default values are stored straight into the backing fields, so no setter runs before
     * construction finishes.
     */
    private val observing: Observing<DriveObserver> = Observing(dependencies.dispatcher)

    /**
     * With notifyOnRegister, the new observer receives every current value at once through direct
     * calls, not through the dispatcher, so it starts in sync even if nothing changes later.
     */
    override fun addObserver(driveObserver: DriveObserver, notifyOnRegister: Boolean) {
        observing.addObserver(driveObserver)
        if (notifyOnRegister) {
            driveObserver.driveMovementStatusDidChange(driveMovementStatus)
            driveObserver.driveIsParkActionPossibleDidChange(isParkActionPossible)
            driveObserver.driveIsUndoActionPossibleDidChange(isUndoActionPossible)
            driveObserver.driveIsInTargetPositionDidChange(isInTargetPosition)
            driveObserver.driveErrorDidChange(error)
            driveObserver.driveParkingManeuverStatusDidChange(parkingManeuverStatus)
            driveObserver.driveCurrentScenarioDidChange(currentScenario)
            driveObserver.driveVehicleTrajectoryDidChange(vehicleTrajectory)
            driveObserver.driveIsUndoActionSupportedDidChange(isUndoActionSupported)
        }
    }

    /**
     * Applies the platform-specific values first, then stores them and rebuilds error. Storing
     * before updateRPAError means later sub-state updates compute the error from these values.
     */
    override fun onStateValuesChange(values: StateValues) {
        when (values) {
            is MEBStateValues -> {
                // MEB always counts undoing as supported, and the engine-stop check runs here with
                // the undo flag just written.
                parkingManeuverStatus = values.parkingManeuverActiveStatus.toParkingManeuverStatus()
                currentScenario = values.currentScenario
                isUndoActionPossible = values.isUndoPossible
                isUndoActionSupported = true
                triggerStopEngineIfNecessary()
            }
            is MLBStateValues -> {
                parkingManeuverStatus =  values.parkingManeuverStatus.toParkingManeuverStatus()
                currentScenario = values.currentScenario
                isUndoActionPossible = values.isUndoPossible
                parkingSideStatus = values.parkingSideStatus
                // The trajectory is built on one dispatch and published on another.
                dependencies.dispatcher.dispatchToIOThread {
                    val trajectory = toTrajectoryData(values.vehicleTrajectory)
                    dependencies.dispatcher.dispatchToMainThread {
                        // A null build result leaves the trajectory already shown unchanged.
                        if (trajectory != null) {
                            vehicleTrajectory = trajectory
                        }
                    }
                }
                isUndoActionSupported = values.isUndoActionSupported
                // A key back in range lifts a hold-key interruption even before the sub-state
                // changes, and the error rebuilt at the end of this call already reflects that.
                if (values.keyStatus == KeyStatusMLB.KEY_IN_RANGE) {
                    holdKeyInterruption = false
                }
            }
            is PPEStateValues -> {
                parkingManeuverStatus = values.parkingManeuverStatus
                currentScenario = values.currentScenario
                isUndoActionPossible = values.isUndoPossible
                isUndoActionSupported = true
                // Same key-in-range reset as the MLB branch, using the PPE key status.
                if (values.keyStatus == KeyStatusPPE.KEY_IN_RANGE) {
                    holdKeyInterruption = false
                }
                // Same background build and main-thread publish as the MLB branch, started after
                // the maneuver status above is set, which the PPE build reads.
                dependencies.dispatcher.dispatchToIOThread {
                    val trajectory = toTrajectoryData(values.vehicleTrajectory)
                    dependencies.dispatcher.dispatchToMainThread {
                        if (trajectory != null) {
                            vehicleTrajectory = trajectory
                        }
                    }
                }
            }
        }
        latestStateValues = values
        // Example: MLB values with the key in range, arriving after PausedAndHoldKeyInterruption,
        // clear holdKeyInterruption above, so the error here is built with that flag false.
        updateRPAError(values = values, isUndoingNotPossibleInterruption = hasUndoingNotPossibleInterruption, multiTouchDetected = multiTouchDetected, holdKeyInterruption = holdKeyInterruption)
    }

    override fun removeObserver(driveObserver: DriveObserver) {
        observing.removeObserver(driveObserver)
    }

    /**
     * Sends the action only while isParkActionPossible is true; otherwise it logs a warning and
     * does nothing else.
     */
    override fun startParking() {
        if (isParkActionPossible) {
            triggerUserAction(UserAction.DRIVE_START_PARKING)
        } else {
            dependencies.logger.warn("startParking() was called, but is currently not allowed!")
        }
    }

    /**
     * Guarded by isUndoActionPossible the same way startParking is guarded by its own flag.
     */
    override fun startUndoing() {
        if (isUndoActionPossible) {
            triggerUserAction(UserAction.DRIVE_START_UNDOING)
        } else {
            dependencies.logger.warn("startUndoing() was called, but is currently not allowed!")
        }
    }

    /**
     * Unconditional, unlike the two start methods; stopParking and stopUndoing below are
     * unconditional too.
     */
    override fun stopEngine() {
        triggerUserAction(UserAction.STOP_ENGINE)
    }

    override fun stopParking() {
        triggerUserAction(UserAction.DRIVE_STOP_PARKING)
    }

    override fun stopUndoing() {
        triggerUserAction(UserAction.DRIVE_STOP_UNDOING)
    }

    override fun toRPAViewModel() = this

    /**
     * Maps an MEB sub-state onto the drive flags, then rebuilds error from the last stored values.
     * The hold-key flag is always passed as false here, since no MEB state raises it.
     */
    override fun updateMEB(newState: MEBSubScreenState) {
        when (newState) {
            is MEBDriveState.Init -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.NONE
                isInTargetPosition = false
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                // Undo availability is restored from the last state values rather than left as an
                // earlier state forced it.
                updateIsUndoActionPossible()
            }
            is MEBDriveState.Parking, is MEBDriveState.RequestedParking -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PARKING
                isInTargetPosition = false
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                updateIsUndoActionPossible()
            }
            is MEBDriveState.Paused -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                isInTargetPosition = false
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                updateIsUndoActionPossible()
            }
            is MEBDriveState.Undoing, is MEBDriveState.RequestedUndoing -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.UNDOING
                isInTargetPosition = false
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                updateIsUndoActionPossible()
            }
            is MEBDriveState.PausedUndoingNotPossible -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                isInTargetPosition = false
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = true
                updateIsUndoActionPossible()
            }
            is MEBDriveState.TargetPositionReached -> {
                isParkActionPossible = false
                driveMovementStatus = DriveMovementStatus.NONE
                isInTargetPosition = true
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                // The engine-stop check runs before undo availability is refreshed, so it uses the
                // undo flag left by earlier updates.
                triggerStopEngineIfNecessary()
                updateIsUndoActionPossible()
            }
            is MEBSubStateMachine.InvalidTouchState -> {
                isParkActionPossible = false
                isUndoActionPossible = false
                driveMovementStatus = DriveMovementStatus.NONE
                isInTargetPosition = false
                multiTouchDetected = true
                hasUndoingNotPossibleInterruption = false
            }
        }
        updateRPAError(values = latestStateValues, isUndoingNotPossibleInterruption = hasUndoingNotPossibleInterruption, multiTouchDetected = multiTouchDetected, false)
    }

    /**
     * Same mapping as updateMEB, but it also tracks hold-key interruption and shows the MLB
     * default trajectory on Init; isInTargetPosition is never touched here.
     */
    override fun updateMLB(newState: MLBSubScreenState) {
        when (newState) {
            is MLBDriveState.Init -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.NONE
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                // The default stays shown until a non-null trajectory built from incoming values
                // is published.
                vehicleTrajectory = MLBTrajectoryBuilder.defaultTrajectory
                updateIsUndoActionPossible()
            }
            is MLBDriveState.Parking, is MLBDriveState.RequestedParking -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is MLBDriveState.PausedAndHoldKeyInterruption -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = true
                updateIsUndoActionPossible()
            }
            is MLBDriveState.Paused -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is MLBDriveState.Undoing, is MLBDriveState.RequestedUndoing -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.UNDOING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is MLBDriveState.PausedUndoingNotPossible -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = true
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is MLBDriveState.BadConnection -> {
                isParkActionPossible = false
                isUndoActionPossible = false
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
            }
            is MLBSubStateMachine.InvalidTouchState -> {
                isParkActionPossible = false
                isUndoActionPossible = false
                driveMovementStatus = DriveMovementStatus.NONE
                multiTouchDetected = true
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
            }
        }
        // Unlike updateMEB, the current hold-key flag is passed through to the error.
        updateRPAError(values = latestStateValues, isUndoingNotPossibleInterruption = hasUndoingNotPossibleInterruption, multiTouchDetected = multiTouchDetected, holdKeyInterruption = holdKeyInterruption)
    }

    /**
     * Same mapping as updateMLB, applied to the PPE states, with the PPE default trajectory shown
     * on Init.
     */
    override fun updatePPE(newState: PPESubScreenState) {
        when (newState) {
            is PPEDriveState.Init -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.NONE
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                vehicleTrajectory = PPETrajectoryBuilder.defaultTrajectory
                updateIsUndoActionPossible()
            }
            is PPEDriveState.Parking, is PPEDriveState.RequestedParking -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is PPEDriveState.PausedAndHoldKeyInterruption -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                // The only PPE sub-state that raises holdKeyInterruption; PPE values with the key
                // in range clear it.
                holdKeyInterruption = true
                updateIsUndoActionPossible()
            }
            is PPEDriveState.Paused -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is PPEDriveState.Undoing, is PPEDriveState.RequestedUndoing -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.UNDOING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is PPEDriveState.PausedUndoingNotPossible -> {
                isParkActionPossible = true
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                multiTouchDetected = false
                hasUndoingNotPossibleInterruption = true
                holdKeyInterruption = false
                updateIsUndoActionPossible()
            }
            is PPEDriveState.BadConnection -> {
                isParkActionPossible = false
                isUndoActionPossible = false
                driveMovementStatus = DriveMovementStatus.PAUSE_PARKING
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
            }
            is PPESubStateMachine.InvalidTouchState -> {
                isParkActionPossible = false
                isUndoActionPossible = false
                driveMovementStatus = DriveMovementStatus.NONE
                multiTouchDetected = true
                hasUndoingNotPossibleInterruption = false
                holdKeyInterruption = false
            }
        }
        updateRPAError(values = latestStateValues, isUndoingNotPossibleInterruption = hasUndoingNotPossibleInterruption, multiTouchDetected = multiTouchDetected, holdKeyInterruption = holdKeyInterruption)
    }
}
