/*
 * Bridges a parking-finished controller to the screen's read-only state flows. Each observer
 * callback from the controller overwrites one private MutableStateFlow, and the matching public
 * property exposes that value to the UI. User actions (closing the module, starting or stopping
 * window closing) go straight back to the controller and change no local state. Building an
 * instance registers it as observer and signals appear; close() undoes both, so every instance
 * must be closed once its screen is left. Until the controller first reports a value, each flow
 * holds the fixed default it was created with.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ParkingFinishedViewModel
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.ParkingFinishedError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedDoorsAndFlapsStatus
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ParkingFinishedObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

internal class ParkingFinishedViewModelImpl(
    private val viewModelController: RPAViewModelController.ParkingFinished,
    override val viewModelControllerHashCode: Int = viewModelController.hashCode(),
    ) :
    CloseableRPAScreenViewModel,
    ParkingFinishedViewModel, ParkingFinishedObserver {

    /**
     * Signals disappear before detaching the observer. After removal no callback reaches this
     * instance, so every flow keeps its last value.
     */
    override fun close() {
        viewModelController.onDisappear()
        viewModelController.removeObserver(this)
    }

    /**
     * Always true: the backing flow is never written here, so this screen can always be closed.
     */
    override val isClosable = MutableStateFlow(true).asStateFlow()

    private val _activeParkingManeuver =
        MutableStateFlow(ParkingManeuverStatus.INIT)
    override val activeParkingManeuver =
        _activeParkingManeuver.asStateFlow()

    private val _isAwaitingFinished = MutableStateFlow(false)
    override val isAwaitingFinished: StateFlow<Boolean> =
        _isAwaitingFinished.asStateFlow()

    /**
     * Null until the controller reports, so the UI can tell "not known yet" from false. The
     * handbrake and open-windows flows follow the same rule.
     */
    private val _isEngineTurnedOff = MutableStateFlow<Boolean?>(null)
    override val isEngineTurnedOff = _isEngineTurnedOff.asStateFlow()

    private val _doorsAndFlapsStatus = MutableStateFlow(ParkingFinishedDoorsAndFlapsStatus.UNKNOWN)
    override val doorsAndFlapsStatus = _doorsAndFlapsStatus.asStateFlow()

    private val _isHandbrakeActive = MutableStateFlow<Boolean?>(null)
    override val isHandbrakeActive = _isHandbrakeActive.asStateFlow()

    private val _isHavingOpenWindows = MutableStateFlow<Boolean?>(null)
    override val isHavingOpenWindows = _isHavingOpenWindows.asStateFlow()

    private val _isCloseWindowsEnabled = MutableStateFlow(false)
    override val isCloseWindowsEnabled = _isCloseWindowsEnabled.asStateFlow()

    /**
     * Unlike the other flags this starts true, so window closing counts as supported until the
     * controller reports otherwise.
     */
    private val _isClosingWindowsSupported = MutableStateFlow(true)
    override val isClosingWindowsSupported: StateFlow<Boolean> = _isClosingWindowsSupported

    private val _isClosingWindows = MutableStateFlow(false)
    override val isClosingWindows = _isClosingWindows.asStateFlow()

    private val _isTargetPositionReached = MutableStateFlow(false)
    override val isTargetPositionReached = _isTargetPositionReached.asStateFlow()

    private val _isParkingFinishedWithoutWarnings = MutableStateFlow(false)
    override val isParkingFinishedWithoutWarnings = _isParkingFinishedWithoutWarnings.asStateFlow()

    private val _error = MutableStateFlow<ParkingFinishedError?>(null)
    override val error = _error.asStateFlow()

    private val _isSafeLockActive = MutableStateFlow(false)
    override val isSafeLockActive = _isSafeLockActive.asStateFlow()

    private val _isChargerUnlocking = MutableStateFlow(false)
    override val isChargerUnlocking = _isChargerUnlocking.asStateFlow()

    private val _isSunroofAvailable = MutableStateFlow(false)
    override val isSunroofAvailable = _isSunroofAvailable.asStateFlow()

    private val _hasUserTakenOverVehicle = MutableStateFlow(false)
    override val hasUserTakenOverVehicle = _hasUserTakenOverVehicle.asStateFlow()

    // Registered only after all state flows exist, since the observer may be notified right away.
    init {
        viewModelController.addObserver(this, true)
        viewModelController.onAppear()
    }

    /**
     * Asks the controller to close the screen; close() is not called here.
     */
    override fun closeRPAModule() {
        viewModelController.closeScreen()
    }

    override fun parkingFinishedActiveParkingManeuverDidChange(
        newStatus: ParkingManeuverStatus
    ) {
        // The lambda ignores the old value, so this is a plain overwrite. StateFlow skips equal
        // values, so reporting the same status twice emits only once. Every callback below follows
        // this pattern.
        _activeParkingManeuver.update {
            newStatus
        }
    }

    override fun parkingFinishedDoorsAndFlapsStatusDidChange(
        newStatus: ParkingFinishedDoorsAndFlapsStatus?
    ) {
        // The core never reports null here; a null keeps the last status.
        _doorsAndFlapsStatus.update {
            newStatus ?: it
        }
    }

    override fun parkingFinishedErrorDidChange(newErrorStatus: ParkingFinishedError?) {
        // A null argument clears a previously shown error.
        _error.update {
            newErrorStatus
        }
    }

    override fun parkingFinishedHasUserTakenOverVehicleDidChange(newStatus: Boolean) {
        _hasUserTakenOverVehicle.update {
            newStatus
        }
    }

    override fun parkingFinishedIsAwaitingFinishedDidChange(
        newStatus: Boolean
    ) {
        _isAwaitingFinished.update {
            newStatus
        }
    }

    override fun parkingFinishedIsChargerUnlockingDidChange(
        newStatus: Boolean
    ) {
        _isChargerUnlocking.update {
            newStatus
        }
    }

    override fun parkingFinishedIsCloseWindowsEnabledDidChange(newStatus: Boolean) {
        _isCloseWindowsEnabled.update {
            newStatus
        }
    }

    override fun parkingFinishedIsClosingWindowsDidChange(newStatus: Boolean) {
        _isClosingWindows.update {
            newStatus
        }
    }

    override fun parkingFinishedIsClosingWindowsSupportedDidChange(newStatus: Boolean) {
        _isClosingWindowsSupported.update {
            newStatus
        }
    }

    override fun parkingFinishedIsEngineTurnedOffDidChange(
        newStatus: Boolean?
    ) {
        _isEngineTurnedOff.update {
            newStatus
        }
    }

    override fun parkingFinishedIsHandbrakeActiveDidChange(newStatus: Boolean?) {
        _isHandbrakeActive.update {
            newStatus
        }
    }

    override fun parkingFinishedIsHavingOpenWindowsDidChange(newStatus: Boolean?) {
        _isHavingOpenWindows.update {
            newStatus
        }
    }

    override fun parkingFinishedIsParkingFinishedWithoutWarningsDidChange(newStatus: Boolean) {
        _isParkingFinishedWithoutWarnings.update {
            newStatus
        }
    }

    override fun parkingFinishedIsSafeLockActiveDidChange(newStatus: Boolean) {
        _isSafeLockActive.update {
            newStatus
        }
    }

    override fun parkingFinishedIsSunroofAvailableDidChange(
        newStatus: Boolean
    ) {
        _isSunroofAvailable.update {
            newStatus
        }
    }

    override fun parkingFinishedIsTargetPositionReachedDidChange(newStatus: Boolean) {
        _isTargetPositionReached.update {
            newStatus
        }
    }

    override fun startCloseWindows() {
        // Only forwards the request. isClosingWindows changes only when the controller calls back.
        viewModelController.startCloseWindows()
    }

    override fun stopCloseWindows() {
        viewModelController.stopCloseWindows()
    }
}
