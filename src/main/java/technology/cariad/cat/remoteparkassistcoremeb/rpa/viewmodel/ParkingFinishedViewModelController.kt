/*
 * Turns the parking-finished screen state of three vehicle platforms (MEB, MLB, PPE) into one set
 * of observable properties. onStateValuesChange copies vehicle readings from the platform's state
 * values into these properties and then derives isParkingFinishedWithoutWarnings from them.
 * updateMEB, updateMLB and updatePPE map the platform's sub-screen state onto the window-closing
 * and awaiting flags, and the timeout and not-active cases also set the error or reset the
 * readings. Every setter stores a value and notifies observers only when the value changes.
 * addObserver can replay the current snapshot to a new observer, and the window actions go out
 * through triggerUserAction.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel

import kotlin.reflect.KClass
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.RemoteParkAssistDependencies
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFinishedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Observing
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.StateMachineState
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedDoorsAndFlapsStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedObserver
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.screen.MEBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state.MEBParkingFinishedStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.screen.MLBSubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state.MLBParkingFinishedStateValues
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.screen.PPESubScreenState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFinishedState
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state.PPEParkingFinishedStateValues

/**
 * Has no state machine of its own. All state arrives through onStateValuesChange and the platform
 * update methods, and observers learn of it only through the setters' change callbacks or the
 * replay in addObserver.
 */
internal class ParkingFinishedViewModelController(
    dependencies: RemoteParkAssistDependencies
) : ViewModelController(dependencies),
    RPAViewModelController.ParkingFinished {

    /**
     * The registered observers. It is built with the dependencies' dispatcher, and the setters
     * deliver change callbacks through its dispatchForEachObserver.
     */
    private val observing =
        Observing<ParkingFinishedObserver>(dependencies.dispatcher)

    override val representingScreen: Screen =
        Screen.PARKING_FINISHED

    /**
     * Holds one parking-finished state class per platform. These match the three value types
     * handled in onStateValuesChange and the three update methods.
     */
    internal override val supportedScreenStates: Set<KClass<out StateMachineState>> =
        setOf(
            MEBParkingFinishedState::class,
            MLBParkingFinishedState::class,
            PPEParkingFinishedState::class)

    /**
     * These are the only actions this controller triggers: the status request in onAppear, and the
     * start and stop calls for closing windows.
     */
    internal override val supportedUserActions: Set<UserAction> =
        setOf(
            UserAction.FINISH_REQUEST_WINDOW_STATUS,
            UserAction.FINISH_START_CLOSE_WINDOWS,
            UserAction.FINISH_STOP_CLOSE_WINDOWS
        )

    /**
     * This reads the dependency on every access and has no setter or change callback. Observers
     * see it only in the addObserver replay.
     */
    val isClosingWindowsSupported: Boolean
        get() = dependencies.isClosingWindowsSupported

    /**
     * Every setter below follows the same pattern: compare, store, then notify. Assigning an equal
     * value, as happens when the same state values arrive twice, sends no callback.
     */
    override var activeParkingManeuver =
        ParkingManeuverStatus.INIT
        internal set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedActiveParkingManeuverDidChange(
                        newStatus = activeParkingManeuver)
                }
            }
        }

    /**
     * The type is nullable, but every assignment in this class uses a non-null enum value. It
     * starts as UNKNOWN, and its value decides whether isParkingFinishedWithoutWarnings can become
     * true.
     */
    override var doorsAndFlapsStatus: ParkingFinishedDoorsAndFlapsStatus? =
        ParkingFinishedDoorsAndFlapsStatus.UNKNOWN

        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedDoorsAndFlapsStatusDidChange(
                        newStatus = value)
                }
            }
        }

    /**
     * The setter is public, unlike most here. Inside this class it is only set to Timeout, by the
     * timeout branches, and never reset to null.
     */
    override var error: ParkingFinishedError? = null
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedErrorDidChange(
                        newErrorStatus = value)
                }
            }
        }

    /**
     * Only the PPE NotActive branch sets this, and it sets it to true.
     */
    override var hasUserTakenOverVehicle: Boolean = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedHasUserTakenOverVehicleDidChange(
                        newStatus = hasUserTakenOverVehicle)
                }
            }
        }

    /**
     * True only in the first sub-screen state of each platform: MEB WaitingForFinish, or MLB and
     * PPE Init. Every other sub-screen state clears it.
     */
    override var isAwaitingFinished =
        false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsAwaitingFinishedDidChange(
                        newStatus = value)
                }
            }
        }

    /**
     * Null means the reading is unknown. updateIsParkingFinishedWithoutWarnings counts null as
     * passing, the same as true.
     */
    override var isEngineTurnedOff: Boolean? = null
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsEngineTurnedOffDidChange(
                        newStatus = isEngineTurnedOff)
                }
            }
        }

    /**
     * Like isEngineTurnedOff, null means unknown, and the warning check counts null as passing,
     * the same as true.
     */
    override var isHandbrakeActive: Boolean? = null
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsHandbrakeActiveDidChange(
                        newStatus = isHandbrakeActive)
                }
            }
        }

    /**
     * Null means unknown, and the warning check counts null as passing, the same as false. The MEB
     * and MLB timeouts set it to false, while the PPE timeout and NotActive set it to null.
     */
    override var isHavingOpenWindows: Boolean? = null
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsHavingOpenWindowsDidChange(
                        newStatus = isHavingOpenWindows)
                }
            }
        }

    /**
     * This is normally derived by updateIsParkingFinishedWithoutWarnings. The PPE NotActive branch
     * instead sets it to true directly.
     */
    override var isParkingFinishedWithoutWarnings = false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsParkingFinishedWithoutWarningsDidChange(
                        newStatus = isParkingFinishedWithoutWarnings)
                }
            }
        }

    override var isTargetPositionReached: Boolean = false
        internal set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsTargetPositionReachedDidChange(
                        newStatus = isTargetPositionReached)
                }
            }
        }

    /**
     * The stored value is always the requested value AND dependencies.isClosingWindowsSupported.
     * For example, if support is false, assigning true stores false and sends no callback if the
     * field was already false.
     */
    override var isCloseWindowsEnabled =
        false
        private set(value) {
            val newValue =
                dependencies.isClosingWindowsSupported && value
            // This compares against the masked value, not the requested one, so a masked true that
            // matches a stored false causes no notification.
            if (field != newValue) {
                field = newValue
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsCloseWindowsEnabledDidChange(
                        newStatus = isCloseWindowsEnabled)
                }
            }
        }

    override var isClosingWindows =
        false
        private set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsClosingWindowsDidChange(
                        newStatus = isClosingWindows)
                }
            }
        }

    /**
     * The setter is public. Inside this class only the PPE state values assign it.
     */
    override var isSafeLockActive =
        false
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsSafeLockActiveDidChange(
                        newStatus = value)
                }
            }
        }

    /**
     * The setter is public. Inside this class only the PPE state values assign it.
     */
    override var isChargerUnlocking =
        false
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsChargerUnlockingDidChange(value)
                }
            }
        }

    /**
     * The setter is public. Inside this class only the PPE state values assign it.
     */
    override var isSunroofAvailable =
        false
        set(value) {
            if (field != value) {
                field = value
                observing.dispatchForEachObserver {
                    it.parkingFinishedIsSunroofAvailableDidChange(value)
                }
            }
        }

    /**
     * The result is true only for CLOSED_AND_LOCKED doors, with windows not open, engine off and
     * handbrake on, and each unknown null reading counts as passing. Example: CLOSED_AND_LOCKED,
     * windows null, engine true, handbrake null gives true. Switching the windows to true, or the
     * doors to UNKNOWN, gives false. It reads the current fields, so callers must assign the
     * inputs first.
     */
    private fun updateIsParkingFinishedWithoutWarnings() {
        isParkingFinishedWithoutWarnings =
            doorsAndFlapsStatus == ParkingFinishedDoorsAndFlapsStatus.CLOSED_AND_LOCKED &&
                    (isHavingOpenWindows == null || isHavingOpenWindows == false) &&
                    (isEngineTurnedOff == null || isEngineTurnedOff == true) &&
                    (isHandbrakeActive == null || isHandbrakeActive == true)
    }

    override fun addObserver(
        parkingFinishedObserver: ParkingFinishedObserver,
        notifyOnRegister: Boolean
    ) {
        // The observer is registered before the replay. The replay calls the observer directly and
        // synchronously on the caller, not through the dispatcher.
        observing.addObserver(
            observer = parkingFinishedObserver)
        // With notifyOnRegister set, the new observer gets every property once, including
        // isClosingWindowsSupported, whose only callback is here. Without it, the observer hears
        // only of later changes.
        if (notifyOnRegister) {
            parkingFinishedObserver
                .parkingFinishedActiveParkingManeuverDidChange(
                    newStatus = activeParkingManeuver)
            parkingFinishedObserver
                .parkingFinishedIsTargetPositionReachedDidChange(
                    newStatus = isTargetPositionReached)
            parkingFinishedObserver
                .parkingFinishedIsEngineTurnedOffDidChange(
                    newStatus = isEngineTurnedOff)
            parkingFinishedObserver
                .parkingFinishedDoorsAndFlapsStatusDidChange(
                    newStatus = doorsAndFlapsStatus)
            parkingFinishedObserver
                .parkingFinishedIsHandbrakeActiveDidChange(
                    newStatus = isHandbrakeActive)
            parkingFinishedObserver
                .parkingFinishedIsHavingOpenWindowsDidChange(
                    newStatus = isHavingOpenWindows)
            parkingFinishedObserver
                .parkingFinishedIsClosingWindowsSupportedDidChange(
                    newStatus = isClosingWindowsSupported)
            parkingFinishedObserver
                .parkingFinishedIsCloseWindowsEnabledDidChange(
                    newStatus = isCloseWindowsEnabled)
            parkingFinishedObserver
                .parkingFinishedIsClosingWindowsDidChange(
                    newStatus = isClosingWindows)
            parkingFinishedObserver
                .parkingFinishedIsAwaitingFinishedDidChange(
                    newStatus = isAwaitingFinished)
            parkingFinishedObserver
                .parkingFinishedIsParkingFinishedWithoutWarningsDidChange(
                    newStatus = isParkingFinishedWithoutWarnings)
            parkingFinishedObserver
                .parkingFinishedHasUserTakenOverVehicleDidChange(
                    newStatus = hasUserTakenOverVehicle)
            parkingFinishedObserver
                .parkingFinishedErrorDidChange(
                    newErrorStatus = error)
            parkingFinishedObserver
                .parkingFinishedIsSafeLockActiveDidChange(
                    newStatus = isSafeLockActive)
            parkingFinishedObserver
                .parkingFinishedIsChargerUnlockingDidChange(
                    newStatus = isChargerUnlocking)
            parkingFinishedObserver
                .parkingFinishedIsSunroofAvailableDidChange(
                    newStatus = isSunroofAvailable)
        }
    }

    /**
     * Sends the window status request before the base class's onAppear runs.
     */
    override fun onAppear() {
        triggerUserAction(
            userAction = UserAction.FINISH_REQUEST_WINDOW_STATUS)
        super.onAppear()
    }

    override fun onStateValuesChange(
        values: StateValues
    ) {
        // Values of any other type fall through the when without changing anything.
        when (values) {
            is MEBParkingFinishedStateValues -> {
                isEngineTurnedOff =
                    values.isEngineTurnedOff
                // Open doors or flaps take precedence over unlocked doors. CLOSED_AND_LOCKED needs
                // both readings to be explicitly false. For example, open = null with unlocked =
                // false gives UNKNOWN.
                doorsAndFlapsStatus =
                    when {
                        values.isHavingOpenDoorsOrFlaps == true ->
                            ParkingFinishedDoorsAndFlapsStatus.OPEN_DOORS_OR_FLAPS
                        values.isHavingUnlockedDoors == true ->
                            ParkingFinishedDoorsAndFlapsStatus.CLOSED_BUT_UNLOCKED
                        values.isHavingOpenDoorsOrFlaps == false && values.isHavingUnlockedDoors == false ->
                            ParkingFinishedDoorsAndFlapsStatus.CLOSED_AND_LOCKED
                        else ->
                            ParkingFinishedDoorsAndFlapsStatus.UNKNOWN
                    }
                isHandbrakeActive =
                    values.isHandbrakeActive
                activeParkingManeuver =
                    values.parkingManeuverStatus
                isTargetPositionReached =
                    values.isTargetPositionReached
                isHavingOpenWindows =
                    values.isHavingOpenWindows
                // Called last in the branch, so it sees the door, window, engine and handbrake
                // readings just assigned.
                updateIsParkingFinishedWithoutWarnings()
            }
            is MLBParkingFinishedStateValues -> {
                isEngineTurnedOff =
                    values.isEngineTurnedOff
                doorsAndFlapsStatus =
                    when {
                        values.isHavingOpenDoorsOrFlaps == true ->
                            ParkingFinishedDoorsAndFlapsStatus.OPEN_DOORS_OR_FLAPS
                        values.isHavingUnlockedDoors == true ->
                            ParkingFinishedDoorsAndFlapsStatus.CLOSED_BUT_UNLOCKED
                        values.isHavingOpenDoorsOrFlaps == false && values.isHavingUnlockedDoors == false ->
                            ParkingFinishedDoorsAndFlapsStatus.CLOSED_AND_LOCKED
                        else ->
                            ParkingFinishedDoorsAndFlapsStatus.UNKNOWN
                    }
                isHandbrakeActive =
                    values.isHandbrakeActive
                isHavingOpenWindows =
                    values.isHavingOpenWindows
                activeParkingManeuver =
                    values.parkingManeuverStatus
                isTargetPositionReached =
                    values.isTargetPositionReached
                updateIsParkingFinishedWithoutWarnings()
            }
            is PPEParkingFinishedStateValues -> {
                isEngineTurnedOff =
                    values.isEngineTurnedOff
                doorsAndFlapsStatus =
                    when {
                        values.isHavingOpenDoorsOrFlaps == true ->
                            ParkingFinishedDoorsAndFlapsStatus.OPEN_DOORS_OR_FLAPS
                        values.isHavingUnlockedDoors == true ->
                            ParkingFinishedDoorsAndFlapsStatus.CLOSED_BUT_UNLOCKED
                        // Door errors give UNKNOWN only when neither the open nor the unlocked
                        // reading is true. For example, open = false, unlocked = false with errors
                        // gives UNKNOWN instead of CLOSED_AND_LOCKED.
                        values.isHavingDoorErrors ->
                            ParkingFinishedDoorsAndFlapsStatus.UNKNOWN
                        values.isHavingOpenDoorsOrFlaps == false && values.isHavingUnlockedDoors == false ->
                            ParkingFinishedDoorsAndFlapsStatus.CLOSED_AND_LOCKED
                        else ->
                            ParkingFinishedDoorsAndFlapsStatus.UNKNOWN
                    }
                isHandbrakeActive =
                    values.isHandbrakeActive
                isHavingOpenWindows =
                    values.isHavingOpenWindows
                // Only the PPE values drive this flag from vehicle readings. The setter's support
                // mask still applies, and updatePPE may overwrite it on the next sub-screen
                // change.
                isCloseWindowsEnabled =
                    values.isCloseWindowsEnabled
                isSafeLockActive =
                    values.isSafeLockActive
                isChargerUnlocking =
                    values.isChargerUnlocking
                isSunroofAvailable =
                    values.isSunroofAvailable
                activeParkingManeuver =
                    values.parkingManeuverStatus
                isTargetPositionReached =
                    values.isTargetPositionReached
                // Called last in the branch, so it sees the door, window, engine and handbrake
                // readings just assigned.
                updateIsParkingFinishedWithoutWarnings()
            }
        }
    }

    override fun removeObserver(
        parkingFinishedObserver: ParkingFinishedObserver
    ) {
        observing.removeObserver(
            observer = parkingFinishedObserver)
    }

    /**
     * This reads the masked flag, so the action is sent only when closing is both supported and
     * enabled by the current sub-screen or values. Otherwise only a warning is logged.
     */
    override fun startCloseWindows() {
        if (isCloseWindowsEnabled) {
            triggerUserAction(
                userAction = UserAction.FINISH_START_CLOSE_WINDOWS)
        } else {
            dependencies
                .logger.warn(
                    message = "Cannot trigger startCloseWindows() - the functionality for closing windows is not enabled. isCloseWindowsEnabled = ${isCloseWindowsEnabled}")
        }
    }

    /**
     * Unlike startCloseWindows, this is sent without checking any flag.
     */
    override fun stopCloseWindows() {
        triggerUserAction(
            userAction = UserAction.FINISH_STOP_CLOSE_WINDOWS)
    }

    /**
     * The controller is its own view model, so callers get this same instance and its observers.
     */
    override fun toRPAViewModel(): RPAViewModelController =
        this

    /**
     * Each sub-screen state sets the enabled, closing and awaiting flags as a group, so observers
     * get a consistent combination. Sub-screen states that are not listed change nothing.
     */
    internal override fun updateMEB(
        newState: MEBSubScreenState
    ) {
        when (newState) {
            is MEBParkingFinishedState.WaitingForFinish -> {
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = true
            }
            is MEBParkingFinishedState.WindowClosingNotPossible -> {
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = false
            }
            is MEBParkingFinishedState.WindowClosingPossible -> {
                isCloseWindowsEnabled = true
                isClosingWindows = false
                isAwaitingFinished = false
            }
            is MEBParkingFinishedState.ClosingWindows -> {
                isCloseWindowsEnabled = true
                isClosingWindows = true
                isAwaitingFinished = false
            }
            is MEBParkingFinishedState.Timeout -> {
                isHavingOpenWindows = false
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = false
                error =
                    ParkingFinishedError.Timeout
            }
        }
    }

    /**
     * Same mapping as updateMEB, with Init taking the place of WaitingForFinish as the awaiting
     * state.
     */
    internal override fun updateMLB(
        newState: MLBSubScreenState
    ) {
        when (newState) {
            is MLBParkingFinishedState.Init -> {
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = true
            }
            is MLBParkingFinishedState.WindowClosingNotPossible -> {
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = false
            }
            is MLBParkingFinishedState.WindowClosingPossible -> {
                isCloseWindowsEnabled = true
                isClosingWindows = false
                isAwaitingFinished = false
            }
            is MLBParkingFinishedState.ClosingWindows -> {
                isCloseWindowsEnabled = true
                isClosingWindows = true
                isAwaitingFinished = false
            }
            is MLBParkingFinishedState.Timeout -> {
                isHavingOpenWindows = false
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = false
                error =
                    ParkingFinishedError.Timeout
            }
        }
    }

    /**
     * Has two extra cases compared with MEB and MLB, NotActive and a Timeout that resets the
     * readings. Both set the vehicle readings to null or UNKNOWN instead of false.
     */
    internal override fun updatePPE(
        newState: PPESubScreenState
    ) {
        when (newState) {
            is PPEParkingFinishedState.Init -> {
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = true
            }
            is PPEParkingFinishedState.WindowClosingNotPossible -> {
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = false
            }
            is PPEParkingFinishedState.WindowClosingPossible -> {
                isCloseWindowsEnabled = true
                isClosingWindows = false
                isAwaitingFinished = false
            }
            is PPEParkingFinishedState.ClosingWindows -> {
                isCloseWindowsEnabled = true
                isClosingWindows = true
                isAwaitingFinished = false
            }
            is PPEParkingFinishedState.NotActive -> {
                isCloseWindowsEnabled = false
                isClosingWindows = false
                isAwaitingFinished = false

                isHavingOpenWindows = null
                isHandbrakeActive = null
                isEngineTurnedOff = null
                doorsAndFlapsStatus = ParkingFinishedDoorsAndFlapsStatus.UNKNOWN
                isParkingFinishedWithoutWarnings = true
                hasUserTakenOverVehicle = true
            }
            is PPEParkingFinishedState.Timeout -> {
                isAwaitingFinished = false
                isCloseWindowsEnabled = false
                isClosingWindows = false

                isHavingOpenWindows = null
                isHandbrakeActive = null
                isEngineTurnedOff = null
                doorsAndFlapsStatus = ParkingFinishedDoorsAndFlapsStatus.UNKNOWN

                error = ParkingFinishedError.Timeout
            }
        }
    }
}
