/*
 * Drives the touch-diagnosis unlock screen for the MEB, MLB and PPE platforms. Platform sub-states
 * arriving through the update methods become four flags. Incoming state values supply the parking
 * maneuver status and the basis for the interruption error. Each published property notifies
 * observers only when its value really changes, so repeating an identical update stays silent. The
 * error is rebuilt both when new state values arrive and after every sub-state update, by
 * combining the latest stored values with the multi-touch flag that the sub-state set. Start and
 * finish requests go on as user actions only while isUnlockActionEnabled is true, but cancel
 * always goes on.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion.toParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion.toParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.TouchDiagnosisObserver
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data.MEBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBTouchDiagnosisState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.MEBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data.MLBStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBTouchDiagnosisState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.MLBConversion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubStateMachine
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPETouchDiagnosisState
import kotlin.reflect.KClass

class TouchDiagnosisViewModelController(dependencies: RemoteParkAssistDependencies) : ViewModelController(dependencies), RPAViewModelController.TouchDiagnosis {

	override val representingScreen: Screen = Screen.TOUCH_DIAGNOSIS

	/**
	 * Sub-state classes from all three platforms that belong to this screen.
	 */
	override val supportedScreenStates: Set<KClass<out StateMachineState>> = setOf(
		MEBTouchDiagnosisState::class,
		MLBTouchDiagnosisState::class,
		PPETouchDiagnosisState::class
	)

	/**
	 * Together with STOP_AND_CLOSE_SCREEN, which the base class adds, these are the only actions
	 * that pass triggerUserAction's check; any other action is logged and dropped.
	 */
	override val supportedUserActions: Set<UserAction> = setOf(
		UserAction.TOUCH_DIAGNOSIS_START_UNLOCK,
		UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK,
		UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK
	)

	/**
	 * Observer registry built on the shared dispatcher; every private setter below reports its
	 * changes through it.
	 */
	private val observing: Observing<TouchDiagnosisObserver> = Observing(dependencies.dispatcher)
	/**
	 * The setter's equality check means that assigning an equal error again, for example null over
	 * null, sends no callback; only updateRPAError writes it.
	 */
	var error: InterruptionError? = null
		private set(value) {
			if (field == value) return
			field = value
			observing.dispatchForEachObserver {
				it.touchDiagnosisErrorDidChange(value)
			}
		}
	var isUnlockActionInProgress: Boolean = false
		private set(value) {
			if (field == value) return
			field = value
			observing.dispatchForEachObserver {
				it.touchDiagnosisIsUnlockActionInProgressDidChange(value)
			}
		}
	var isUnlockActionEnabled: Boolean = false
		private set(value) {
			if (field == value) return
			field = value
			observing.dispatchForEachObserver {
				it.touchDiagnosisIsUnlockActionEnabledDidChange(value)
			}
		}
	var isUnlockTouchThresholdExceeded: Boolean = false
		private set(value) {
			if (field == value) return
			field = value
			observing.dispatchForEachObserver {
				it.touchDiagnosisIsUnlockTouchThresholdExceeded(value)
			}
		}

	/**
	 * Stays INIT until state values of a known platform type arrive.
	 */
	var parkingManeuverStatus: ParkingManeuverStatus = ParkingManeuverStatus.INIT
		private set(value) {
			if (field == value) return
			field = value
			observing.dispatchForEachObserver {
				it.touchDiagnosisParkingManeuverStatusDidChange(value)
			}
		}

	/**
	 * A null values argument produces a null error and clears any earlier one; this happens when a
	 * sub-state update comes before any state values have been stored.
	 */
	private fun updateRPAError(values: StateValues?, multiTouchDetected: Boolean) {
		error = values?.toInterruptionError(isMultiTouchDetected = multiTouchDetected)
	}

	/**
	 * With notifyOnRegister, the new observer gets all five current values directly, defaults
	 * included, and the other observers are not called again.
	 */
	override fun addObserver(touchDiagnosisObserver: TouchDiagnosisObserver, notifyOnRegister: Boolean) {
		observing.addObserver(touchDiagnosisObserver)
		if (notifyOnRegister) {
			touchDiagnosisObserver.run {
				touchDiagnosisIsUnlockTouchThresholdExceeded(isUnlockTouchThresholdExceeded)
				touchDiagnosisIsUnlockActionInProgressDidChange(isUnlockActionInProgress)
				touchDiagnosisIsUnlockActionEnabledDidChange(isUnlockActionEnabled)
				touchDiagnosisErrorDidChange(error)
				touchDiagnosisParkingManeuverStatusDidChange(parkingManeuverStatus)
			}
		}
	}

	/**
	 * Cancel is not gated, so it is forwarded in every sub-state.
	 */
	override fun cancelUnlock() {
		triggerUserAction(UserAction.TOUCH_DIAGNOSIS_CANCEL_UNLOCK)
	}

	/**
	 * Refused, with only a warning, while unlock is disabled: in the waiting and invalid-touch
	 * states, and in PPE LockedByDefault.
	 */
	override fun finishUnlock() {
		if (isUnlockActionEnabled) {
			triggerUserAction(UserAction.TOUCH_DIAGNOSIS_FINISH_UNLOCK)
		} else {
			dependencies.logger.warn("finishUnlock() was called, but is currently not allowed!")
		}
	}

	/**
	 * Kept so that sub-state updates can rebuild the error without waiting for fresh state values.
	 */
	private var latestStateValues: StateValues? = null
	/**
	 * Set to true only by an InvalidTouchState branch and reset by every other handled sub-state;
	 * sub-states that reach the else branches leave it as it was.
	 */
	private var multiTouchDetected: Boolean = false

	override fun onStateValuesChange(values: StateValues) {
		// An unknown values type assigns the current status back to itself, which the setter's
		// equality check turns into a no-op.
		parkingManeuverStatus = when (values) {
			is MEBStateValues -> values.parkingManeuverActiveStatus.toParkingManeuverStatus()
			is MLBStateValues -> values.parkingManeuverStatus.toParkingManeuverStatus()
			is PPEStateValues -> values.parkingManeuverStatus
			else -> parkingManeuverStatus
		}
		// Stored before the error is rebuilt, so later sub-state updates use these values.
		latestStateValues = values
		updateRPAError(values, multiTouchDetected)
	}

	override fun removeObserver(touchDiagnosisObserver: TouchDiagnosisObserver) {
		observing.removeObserver(touchDiagnosisObserver)
	}

	override fun startUnlock() {
		if (isUnlockActionEnabled) {
			triggerUserAction(UserAction.TOUCH_DIAGNOSIS_START_UNLOCK)
		} else {
			dependencies.logger.warn("startUnlock() was called, but is currently not allowed!")
		}
	}

	override fun toRPAViewModel(): RPAViewModelController {
		return this
	}

	/**
	 * Maps MEB sub-states to flags. For example, UnlockInProgressThresholdReached gives in
	 * progress true, enabled true and threshold true. Sub-states that reach the else branch keep
	 * every flag, but the error is still rebuilt.
	 */
	override fun updateMEB(newState: MEBSubScreenState) {
		when (newState) {
			is MEBTouchDiagnosisState.LockedByDefault,
			is MEBTouchDiagnosisState.LockedByCar -> {
				isUnlockActionInProgress = false
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is MEBTouchDiagnosisState.UnlockRequestedWaitingForResponseByCar,
			is MEBTouchDiagnosisState.WaitingForNewFunctionState -> {
				// Waiting for the car: shown as in progress but disabled, so start and finish are
				// refused.
				isUnlockActionInProgress = true
				isUnlockActionEnabled = false
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is MEBTouchDiagnosisState.UnlockInProgress -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is MEBTouchDiagnosisState.UnlockInProgressThresholdReached -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = true
			}

			is MEBSubStateMachine.InvalidTouchState -> {
				// Invalid touch disables everything and sets the multi-touch flag, which the error
				// rebuild below then uses.
				isUnlockActionInProgress = false
				isUnlockActionEnabled = false
				multiTouchDetected = true
				isUnlockTouchThresholdExceeded = false
			}

			else -> {
				// Nothing to do here
			}
		}

		// Runs after every branch, including else, so the error always reflects the multi-touch
		// flag just set; if no values have been stored yet, the error becomes null.
		updateRPAError(latestStateValues, multiTouchDetected)
	}

	/**
	 * Uses the same mapping as updateMEB, branch for branch.
	 */
	override fun updateMLB(newState: MLBSubScreenState) {
		when (newState) {
			is MLBTouchDiagnosisState.LockedByDefault,
			is MLBTouchDiagnosisState.LockedByCar -> {
				isUnlockActionInProgress = false
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is MLBTouchDiagnosisState.UnlockRequestedWaitingForResponseByCar,
			is MLBTouchDiagnosisState.WaitingForNewFunctionState -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = false
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is MLBTouchDiagnosisState.UnlockInProgress -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is MLBTouchDiagnosisState.UnlockInProgressThresholdReached -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = true
			}

			is MLBSubStateMachine.InvalidTouchState -> {
				isUnlockActionInProgress = false
				isUnlockActionEnabled = false
				multiTouchDetected = true
				isUnlockTouchThresholdExceeded = false
			}

			else -> {
				// Nothing to do here
			}
		}

		updateRPAError(latestStateValues, multiTouchDetected)
	}

	/**
	 * Unlike MEB and MLB, PPE separates LockedByDefault from LockedByCar.
	 */
	override fun updatePPE(newState: PPESubScreenState) {
		when (newState) {
			is PPETouchDiagnosisState.LockedByDefault -> {
				isUnlockActionInProgress = false
				// PPE LockedByDefault keeps unlock disabled, so startUnlock and finishUnlock are
				// refused here.
				isUnlockActionEnabled = false
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is PPETouchDiagnosisState.LockedByCar -> {
				isUnlockActionInProgress = false
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is PPETouchDiagnosisState.UnlockRequestedWaitingForResponseByCar,
			is PPETouchDiagnosisState.WaitingForNewFunctionState -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = false
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is PPETouchDiagnosisState.UnlockInProgress -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = false
			}

			is PPETouchDiagnosisState.UnlockInProgressThresholdReached -> {
				isUnlockActionInProgress = true
				isUnlockActionEnabled = true
				multiTouchDetected = false
				isUnlockTouchThresholdExceeded = true
			}

			is PPESubStateMachine.InvalidTouchState -> {
				isUnlockActionInProgress = false
				isUnlockActionEnabled = false
				multiTouchDetected = true
				isUnlockTouchThresholdExceeded = false
			}

			else -> {
				// Nothing to do here
			}
		}

		// Rebuilds the error from the stored values and the new multi-touch flag, as on the other
		// platforms.
		updateRPAError(latestStateValues, multiTouchDetected)
	}
}
