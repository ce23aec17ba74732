/*
 * Maps drive-activation sub-screen states and vehicle state values from the MEB, MLB and PPE
 * platforms onto observable properties for the drive-activation screen, and sends start and stop
 * presses on as user actions. onStateValuesChange derives the electric-vehicle flag, the maneuver
 * status and the press-time threshold, and caches the values. The three update methods map each
 * sub-screen state onto the allowed and waiting flags and onto two private flags. Both paths end
 * in updateRPAError, which rebuilds the error from the cached values and the current private
 * flags, so the error reflects whichever input came last. Each public property notifies observers
 * only when its value actually changes.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion.toParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion.toParkingManeuverStatus
import kotlin.reflect.KClass
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveActivationObserver
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBDriveActivationState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEDriveActivationState

/**
 * getPressTimeThresholdInMilliseconds reads configuration on every state-value update, choosing
 * between its two thresholds by maneuver status.
 */
class DriveActivationViewModelController internal constructor(
    dependencies: RemoteParkAssistDependencies,
    internal val configuration: DriveActivationConfiguration,
) : ViewModelController(dependencies), RPAViewModelController.DriveActivation {
    override val representingScreen: Screen = Screen.DRIVE_ACTIVATION
    override val supportedScreenStates: Set<KClass<out StateMachineState>> = setOf(
        MEBDriveActivationState::class,
        MLBDriveActivationState::class,
        PPEDriveActivationState::class
    )
    /**
     * Only start and stop are listed, and they match the two actions sent by
     * startActivationIfAllowed and stopActivation.
     */
    override val supportedUserActions: Set<UserAction> = setOf(
        UserAction.DRIVE_ACTIVATION_START,
        UserAction.DRIVE_ACTIVATION_STOP
    )

    private val observing = Observing<DriveActivationObserver>(
        dependencies.dispatcher
    )

    /**
     * Null means no interruption. It is never assigned directly and is only recomputed by
     * updateRPAError after each state-value or sub-screen update.
     */
    var error: InterruptionError? = null
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveActivationErrorDidChange(value) }
            }
        }

    /**
     * This flag gates startActivationIfAllowed. It is true for every recognised drive-activation
     * state except PressingNotAllowed and the invalid-touch state.
     */
    var isDriveActivationActionAllowed = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveActivationIsDriveActivationActionAllowedDidChange(value) }
            }
        }

    var isElectricalVehicle = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveActivationIsElectricalVehicleDidChange(value) }
            }
        }

    var isWaitingForResponse = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveActivationIsWaitingForResponseDidChange(value) }
            }
        }

    /**
     * Stays INIT until platform state values arrive. While it is INIT, the threshold chosen for it
     * would be the pull-out value.
     */
    var parkingManeuverStatus: ParkingManeuverStatus = ParkingManeuverStatus.INIT
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver { it.driveActivationParkingManeuverStatusDidChange(value) }
            }
        }

    /**
     * Holds 0 until the first MEB, MLB or PPE values arrive. After that it always holds one of the
     * two configured thresholds.
     */
    var pressTimeThresholdInMilliseconds: Long = 0
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.driveActivationPressTimeThresholdInMillisecondsDidChange(
                        value
                    )
                }
            }
        }

    /**
     * Only the PressTimeThresholdNotReached states set this flag, and every other recognised
     * drive-activation state clears it. A state that matches no branch leaves it unchanged.
     */
    private var stoppedAndThresholdNotReached: Boolean = false
    /**
     * Only the invalid-touch states set this flag, and every other recognised drive-activation
     * state clears it.
     */
    private var multiTouchDetected: Boolean = false
    /**
     * Holds the last values passed to onStateValuesChange. The update methods reuse them so the
     * error can be rebuilt when only the sub-screen state changes. While it is null, the error
     * stays null.
     */
    private var latestStateValues: StateValues? = null

    /**
     * PARKING_IN selects the parking-in threshold, and every other status, INIT included, selects
     * the pull-out threshold. For example, with 1500 for pull-out and 800 for parking-in,
     * PARKING_IN gives 800 and INIT gives 1500.
     */
    private fun getPressTimeThresholdInMilliseconds(parkingManeuverStatus: ParkingManeuverStatus): Long {
        if (parkingManeuverStatus == ParkingManeuverStatus.PARKING_IN) {
            return configuration.pressTimeThresholdParkingInInMilliseconds
        }
        return configuration.pressTimeThresholdPullOutInMilliseconds
    }

    private fun updateRPAError(
        values: StateValues?,
        multiTouchDetected: Boolean,
        stoppedAndThresholdNotReached: Boolean
    ) {
        // When values is null, the ?. call yields null and the error is cleared. Otherwise the two
        // flags are passed through unchanged.
        error = values?.toInterruptionError(
            isMultiTouchDetected = multiTouchDetected,
            driveActivationThresholdNotReached = stoppedAndThresholdNotReached
        )
    }

    /**
     * The new observer is notified directly with all six current values in a fixed order: allowed
     * flag, waiting flag, error, maneuver status, electric flag, then threshold. Other observers
     * are not notified again.
     */
    override fun addObserver(driveActivationObserver: DriveActivationObserver, notifyOnRegister: Boolean) {
        observing.addObserver(driveActivationObserver)
        if (notifyOnRegister) {
            driveActivationObserver.driveActivationIsDriveActivationActionAllowedDidChange(
                isDriveActivationActionAllowed = isDriveActivationActionAllowed
            )
            driveActivationObserver.driveActivationIsWaitingForResponseDidChange(
                isWaitingForResponse = isWaitingForResponse
            )
            driveActivationObserver.driveActivationErrorDidChange(error)
            driveActivationObserver.driveActivationParkingManeuverStatusDidChange(
                newStatus = parkingManeuverStatus
            )
            driveActivationObserver.driveActivationIsElectricalVehicleDidChange(
                isElectricalVehicle = isElectricalVehicle
            )
            driveActivationObserver.driveActivationPressTimeThresholdInMillisecondsDidChange(
                pressTimeThresholdInMilliseconds
            )
        }
    }

    override fun removeObserver(driveActivationObserver: DriveActivationObserver) {
        observing.removeObserver(driveActivationObserver)
    }

    /**
     * When the action is not allowed, the press is only logged and no user action is triggered.
     */
    override fun startActivationIfAllowed() {
        if (isDriveActivationActionAllowed) {
            triggerUserAction(UserAction.DRIVE_ACTIVATION_START)
        } else {
            dependencies.logger.info("startActivationIfAllowed() was called, but is currently not allowed!")
        }
    }

    /**
     * Stop is triggered without checking isDriveActivationActionAllowed, so it goes out even in
     * states where start is refused.
     */
    override fun stopActivation() {
        triggerUserAction(UserAction.DRIVE_ACTIVATION_STOP)
    }

    override fun toRPAViewModel(): RPAViewModelController {
        return this
    }

    /**
     * The three branches differ only in how they convert the maneuver status. Values of any other
     * type update none of the three properties.
     */
    override fun onStateValuesChange(values: StateValues) {
        if (values is MEBStateValues) {
            isElectricalVehicle = values.isElectricalVehicle
            parkingManeuverStatus =
                values.parkingManeuverActiveStatus.toParkingManeuverStatus()
            // This must run after the parkingManeuverStatus assignment because it reads the
            // updated property. Swapping the two lines would pick the threshold for the previous
            // status.
            pressTimeThresholdInMilliseconds =
                getPressTimeThresholdInMilliseconds(parkingManeuverStatus)
        } else if (values is MLBStateValues) {
            isElectricalVehicle = values.isElectricalVehicle
            parkingManeuverStatus = values.parkingManeuverStatus.toParkingManeuverStatus()
            pressTimeThresholdInMilliseconds =
                getPressTimeThresholdInMilliseconds(parkingManeuverStatus)
        } else if (values is PPEStateValues) {
            isElectricalVehicle = values.isElectricalVehicle
            // PPE values already carry a ParkingManeuverStatus, so no conversion is applied.
            parkingManeuverStatus = values.parkingManeuverStatus
            pressTimeThresholdInMilliseconds =
                getPressTimeThresholdInMilliseconds(parkingManeuverStatus)
        }
        // The values are cached even when they match no platform branch, and the error is rebuilt
        // from them.
        latestStateValues = values
        // The private flags come from the last sub-screen state, so a new state-value update keeps
        // the current touch and threshold situation in the error.
        updateRPAError(
            values = values,
            multiTouchDetected = multiTouchDetected,
            stoppedAndThresholdNotReached = stoppedAndThresholdNotReached
        )
    }

    /**
     * Each recognised state sets all four flags. A state that matches no branch leaves them as
     * they were, but the error is still recomputed below.
     */
    override fun updateMEB(newState: MEBSubScreenState) {
        if (newState is MEBDriveActivationState.PressingNotAllowed) {
            isDriveActivationActionAllowed = false
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MEBDriveActivationState.PressingAllowed) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MEBDriveActivationState.Pressing) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MEBDriveActivationState.PressTimeThresholdNotReached) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = true
            multiTouchDetected = false
        } else if (newState is MEBDriveActivationState.WaitingForResponse) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = true
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MEBDriveActivationState.WaitingForResponseConfirmed) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MEBSubStateMachine.InvalidTouchState) {
            isDriveActivationActionAllowed = false
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = true
        }

        // Sub-screen states carry no vehicle values, so the cached latestStateValues are passed
        // instead.
        updateRPAError(
            values = latestStateValues,
            multiTouchDetected = multiTouchDetected,
            stoppedAndThresholdNotReached = stoppedAndThresholdNotReached
        )
    }

    /**
     * Same mapping as updateMEB, except that HoldKeyState is treated like PressingAllowed and
     * there is no WaitingForResponseConfirmed branch.
     */
    override fun updateMLB(newState: MLBSubScreenState) {
        if (newState is MLBDriveActivationState.PressingNotAllowed) {
            isDriveActivationActionAllowed = false
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MLBDriveActivationState.PressingAllowed ||
            newState is MLBDriveActivationState.HoldKeyState
        ) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MLBDriveActivationState.Pressing) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MLBDriveActivationState.PressTimeThresholdNotReached) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = true
            multiTouchDetected = false
        } else if (newState is MLBDriveActivationState.WaitingForResponse) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = true
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is MLBSubStateMachine.InvalidTouchState) {
            isDriveActivationActionAllowed = false
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = true
        }

        updateRPAError(
            values = latestStateValues,
            multiTouchDetected = multiTouchDetected,
            stoppedAndThresholdNotReached = stoppedAndThresholdNotReached
        )
    }

    /**
     * Mirrors the updateMLB mapping state for state, HoldKeyState included, using the PPE state
     * types.
     */
    override fun updatePPE(newState: PPESubScreenState) {
        if (newState is PPEDriveActivationState.PressingNotAllowed) {
            isDriveActivationActionAllowed = false
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is PPEDriveActivationState.PressingAllowed ||
            newState is PPEDriveActivationState.HoldKeyState
        ) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is PPEDriveActivationState.Pressing) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is PPEDriveActivationState.PressTimeThresholdNotReached) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = true
            multiTouchDetected = false
        } else if (newState is PPEDriveActivationState.WaitingForResponse) {
            isDriveActivationActionAllowed = true
            isWaitingForResponse = true
            stoppedAndThresholdNotReached = false
            multiTouchDetected = false
        } else if (newState is PPESubStateMachine.InvalidTouchState) {
            isDriveActivationActionAllowed = false
            isWaitingForResponse = false
            stoppedAndThresholdNotReached = false
            multiTouchDetected = true
        }

        // The error is rebuilt from the cached values and the flags just set, exactly as in
        // updateMEB and updateMLB.
        updateRPAError(
            values = latestStateValues,
            multiTouchDetected = multiTouchDetected,
            stoppedAndThresholdNotReached = stoppedAndThresholdNotReached
        )
    }
}
