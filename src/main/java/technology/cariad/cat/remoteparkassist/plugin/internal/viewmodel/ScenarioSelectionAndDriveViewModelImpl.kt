/*
 * Mirrors the state of one remote-park-assist controller, either scenario selection or drive, into
 * read-only state flows for the UI and passes user actions back to it. The controller reports
 * changes through the observer callbacks, and each callback writes one value into a private
 * mutable flow exposed through asStateFlow. update() swaps the controller: it first calls close(),
 * which detaches the old controller and returns every value except the screen type to its default,
 * then registers this object, calls onAppear and sets the screen type. Since close() clears both
 * controller fields before one is assigned, at most one controller is attached after any update,
 * and action methods go to whichever one is present.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import technology.cariad.cat.remoteparkassist.plugin.TrajectoryDataUI
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScenarioSelectionAndDriveViewModel
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.ScreenType
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.DriveObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.controller.ScenarioSelectionObserver
import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

/**
 * Serves both screens with one instance, so the drive and scenario-selection callbacks write into
 * the same flows wherever their meanings overlap: current scenario, error, park-possible and
 * undo-supported.
 */
internal class ScenarioSelectionAndDriveViewModelImpl :
    ViewModel,
    ScenarioSelectionAndDriveViewModel,
    CloseableRPAScreenViewModel,
    ScenarioSelectionObserver,
    DriveObserver {

    /**
     * Starts from the constructor argument and changes only in update();
     * resetAllViewModelProperties leaves it alone, so after close() it still names the last
     * screen.
     */
    private val _screenType: MutableStateFlow<ScreenType>
    override val screenType: StateFlow<ScreenType>

    /**
     * Built on a flow that no code keeps a reference to, so this value is always false.
     */
    override val isClosable: StateFlow<Boolean>

    private val _isUndoActionSupported: MutableStateFlow<Boolean>
    /**
     * Each flow has a matching Init constant that is read both by the constructor and by
     * resetAllViewModelProperties, so editing the constant changes the starting value and the
     * reset value together.
     */
    private val isUndoActionSupportedInit: Boolean = false
    override val isUndoActionSupported: StateFlow<Boolean>
    private val _isUndoActionPossible: MutableStateFlow<Boolean>
    private val isUndoActionPossibleInit: Boolean = false
    override val isUndoActionPossible: StateFlow<Boolean>
    private val _isParkActionPossible: MutableStateFlow<Boolean>
    private val isParkActionPossibleInit: Boolean = false
    override val isParkActionPossible: StateFlow<Boolean>
    private val _isInTargetPosition: MutableStateFlow<Boolean>
    private val isInTargetPositionInit: Boolean = false
    override val isInTargetPosition: StateFlow<Boolean>
    private val _error: MutableStateFlow<InterruptionError?>
    private val errorInit: InterruptionError? = null
    override val error: StateFlow<InterruptionError?>
    private val _driveMovementStatus: MutableStateFlow<DriveMovementStatus>
    private val driveMovementStatusInit: DriveMovementStatus = DriveMovementStatus.NONE
    override val driveMovementStatus: StateFlow<DriveMovementStatus>
    /**
     * Derived from the movement status in driveMovementStatusDidChange rather than reported by a
     * controller.
     */
    private val _isDriving: MutableStateFlow<Boolean>
    private val isDrivingInit: Boolean = false
    override val isDriving: StateFlow<Boolean>
    private val _currentScenario: MutableStateFlow<ScenarioSelectionOption>
    private val currentScenarioInit: ScenarioSelectionOption = ScenarioSelectionOption.INIT
    override val currentScenario: StateFlow<ScenarioSelectionOption>
    private val _isWaitingForScenarioSelectionConfirmation: MutableStateFlow<Boolean>
    private val isWaitingForScenarioSelectionConfirmationInit: Boolean = false
    override val isWaitingForScenarioSelectionConfirmation: StateFlow<Boolean>
    private val _isScenarioSelectionConfirmationSuccessful: MutableStateFlow<Boolean>
    private val isScenarioSelectionConfirmationSuccessfulInit = false
    override val isScenarioSelectionConfirmationSuccessful: StateFlow<Boolean>
    private val _isSelectionDisabled: MutableStateFlow<Boolean>
    private val isSelectionDisabledInit: Boolean = false
    override val isSelectionDisabled: StateFlow<Boolean>
    private val _supportedScenarios: MutableStateFlow<Set<ScenarioSelectionOption>>
    private val supportedScenariosInit: Set<ScenarioSelectionOption> = setOf()
    override val supportedScenarios: StateFlow<Set<ScenarioSelectionOption>>
    private val _enabledScenarios: MutableStateFlow<Set<ScenarioSelectionOption>>
    private val enabledScenariosInit: Set<ScenarioSelectionOption> = setOf()
    override val enabledScenarios: StateFlow<Set<ScenarioSelectionOption>>
    private val _availableTPAManeuvers: MutableStateFlow<List<TPAManeuver>>
    private val availableTPAManeuversInit: List<TPAManeuver> = listOf()
    override val availableTPAManeuvers: StateFlow<List<TPAManeuver>>
    private val _parkingManeuverStatus: MutableStateFlow<ParkingManeuverStatus>
    /**
     * After a reset, the scenario-selection update() overwrites this default at once with the
     * controller's current status; the drive update() does not.
     */
    private val parkingManeuverStatusInit = ParkingManeuverStatus.INIT
    override val parkingManeuverStatus: StateFlow<ParkingManeuverStatus>
    private val _vehicleTrajectory: MutableStateFlow<TrajectoryDataUI?>
    private val vehicleTrajectoryInit: TrajectoryDataUI? = null
    override val vehicleTrajectory: StateFlow<TrajectoryDataUI?>

    /**
     * Set only by update() after close() has cleared both fields, so these two fields are never
     * both non-null afterwards.
     */
    private var driveViewModelController: RPAViewModelController.Drive? = null
    private var scenarioSelectionViewModelController: RPAViewModelController.ScenarioSelection? = null

    /**
     * With no primary constructor, property initializers, including the Init constants, run before
     * this body, so the constants already hold their values when they are read here.
     */
    private constructor(screenType: ScreenType) {
        this._screenType = MutableStateFlow(screenType)
        this.screenType = _screenType.asStateFlow()

        this.isClosable = MutableStateFlow(false).asStateFlow()

        this._isUndoActionSupported = MutableStateFlow(isUndoActionSupportedInit)
        this.isUndoActionSupported = _isUndoActionSupported.asStateFlow()

        this._isUndoActionPossible = MutableStateFlow(isUndoActionPossibleInit)
        this.isUndoActionPossible = _isUndoActionPossible.asStateFlow()

        this._isParkActionPossible = MutableStateFlow(isParkActionPossibleInit)
        this.isParkActionPossible = _isParkActionPossible.asStateFlow()

        this._isInTargetPosition = MutableStateFlow(isInTargetPositionInit)
        this.isInTargetPosition = _isInTargetPosition.asStateFlow()

        this._error = MutableStateFlow(errorInit)
        this.error = _error.asStateFlow()

        this._driveMovementStatus = MutableStateFlow(driveMovementStatusInit)
        this.driveMovementStatus = _driveMovementStatus.asStateFlow()

        this._isDriving = MutableStateFlow(isDrivingInit)
        this.isDriving = _isDriving.asStateFlow()

        this._currentScenario = MutableStateFlow(currentScenarioInit)
        this.currentScenario = _currentScenario.asStateFlow()

        this._isWaitingForScenarioSelectionConfirmation =
            MutableStateFlow(isWaitingForScenarioSelectionConfirmationInit)
        this.isWaitingForScenarioSelectionConfirmation = _isWaitingForScenarioSelectionConfirmation.asStateFlow()

        this._isScenarioSelectionConfirmationSuccessful =
            MutableStateFlow(isScenarioSelectionConfirmationSuccessfulInit)
        this.isScenarioSelectionConfirmationSuccessful = _isScenarioSelectionConfirmationSuccessful.asStateFlow()

        this._isSelectionDisabled = MutableStateFlow(isSelectionDisabledInit)
        this.isSelectionDisabled = _isSelectionDisabled.asStateFlow()

        this._supportedScenarios = MutableStateFlow(supportedScenariosInit)
        this.supportedScenarios = _supportedScenarios.asStateFlow()

        this._enabledScenarios = MutableStateFlow(enabledScenariosInit)
        this.enabledScenarios = _enabledScenarios.asStateFlow()

        this._availableTPAManeuvers = MutableStateFlow(availableTPAManeuversInit)
        this.availableTPAManeuvers = _availableTPAManeuvers.asStateFlow()

        this._parkingManeuverStatus = MutableStateFlow(parkingManeuverStatusInit)
        this.parkingManeuverStatus = _parkingManeuverStatus.asStateFlow()

        this._vehicleTrajectory = MutableStateFlow(vehicleTrajectoryInit)
        this.vehicleTrajectory = _vehicleTrajectory.asStateFlow()
    }

    /**
     * The screen type is passed here and set again by update(); the close() inside update() finds
     * no controller on a new instance and only resets values that are already at their defaults.
     */
    constructor(
        viewModelController: RPAViewModelController.ScenarioSelection
    ) : this(ScreenType.SCENARIO_SELECTION) {

        logDebug { "init() viewModelController = $viewModelController" }

        update(viewModelController)
    }

    /**
     * Same sequence as the scenario-selection constructor, with the drive screen type.
     */
    constructor(
        viewModelController: RPAViewModelController.Drive
    ) : this(ScreenType.DRIVE) {

        logDebug { "init() viewModelController = $viewModelController" }

        update(viewModelController)
    }

    /**
     * The steps run in a fixed order. close() first detaches and resets any previous controller.
     * Registering as observer before onAppear means callbacks issued while the controller appears
     * already reach this object. The parking status is read straight from the controller because
     * the reset just put it back to INIT. The meaning of the second addObserver argument lies in
     * the controller.
     */
    internal fun update(
        viewModelController: RPAViewModelController.ScenarioSelection
    ) {
        logDebug { "update() viewModelController = $viewModelController" }

        close()
        scenarioSelectionViewModelController = viewModelController
        viewModelController.addObserver(this, true)
        _parkingManeuverStatus.value = viewModelController.parkingManeuverStatus
        viewModelController.onAppear()
        _screenType.value = ScreenType.SCENARIO_SELECTION
    }

    /**
     * Unlike the scenario-selection update, this leaves the parking maneuver status at INIT until
     * driveParkingManeuverStatusDidChange reports a value.
     */
    internal fun update(
        viewModelController: RPAViewModelController.Drive
    ) {
        logDebug { "update() viewModelController = $viewModelController" }

        close()
        driveViewModelController = viewModelController
        viewModelController.addObserver(this, true)
        viewModelController.onAppear()
        _screenType.value = ScreenType.DRIVE
    }

    /**
     * Prefers the scenario-selection controller; because update() clears both before assigning
     * one, this returns the single attached controller or null.
     */
    private fun getActiveViewModelController(): RPAViewModelController? =
        scenarioSelectionViewModelController ?: driveViewModelController

    /**
     * The conversion happens before update is called, so the update lambda only swaps in the
     * prepared object and does no work if it is retried.
     */
    private fun provideNewTrajectoryDataWithDelay(newStatus: TrajectoryData?) {
        val trajectoryDataUI = TrajectoryDataUI.fromTrajectoryData(newStatus)
        _vehicleTrajectory.update { trajectoryDataUI }
    }

    /**
     * Covers every flow except screenType. A new flow has to be added here as well, or it would
     * keep the old controller's value after close() or a controller switch.
     */
    private fun resetAllViewModelProperties() {
        _isUndoActionSupported.update { isUndoActionSupportedInit }
        _isUndoActionPossible.update { isUndoActionPossibleInit }
        _isParkActionPossible.update { isParkActionPossibleInit }
        _isInTargetPosition.update { isInTargetPositionInit }
        _error.update { errorInit }
        _driveMovementStatus.update { driveMovementStatusInit }
        _isDriving.update { isDrivingInit }
        _currentScenario.update { currentScenarioInit }
        _isWaitingForScenarioSelectionConfirmation.update { isWaitingForScenarioSelectionConfirmationInit }
        _isScenarioSelectionConfirmationSuccessful.update { isScenarioSelectionConfirmationSuccessfulInit }
        _isSelectionDisabled.update { isSelectionDisabledInit }
        _supportedScenarios.update { supportedScenariosInit }
        _enabledScenarios.update { enabledScenariosInit }
        _availableTPAManeuvers.update { availableTPAManeuversInit }
        _parkingManeuverStatus.update { parkingManeuverStatusInit }
        _vehicleTrajectory.update { vehicleTrajectoryInit }
    }

    /**
     * For each controller, onDisappear runs before removeObserver, first for drive and then for
     * scenario selection. Calling this again finds both fields null and only repeats the reset. It
     * is also the first step of each update().
     */
    override fun close() {
        logDebug {
            "close() driveViewModelController = $driveViewModelController, " +
                "scenarioSelectionViewModelController = $scenarioSelectionViewModelController"
        }

        driveViewModelController?.onDisappear()
        driveViewModelController?.removeObserver(this)
        driveViewModelController = null

        scenarioSelectionViewModelController?.onDisappear()
        scenarioSelectionViewModelController?.removeObserver(this)
        scenarioSelectionViewModelController = null

        resetAllViewModelProperties()
    }

    /**
     * Only asks the attached controller to close its screen. Unlike close(), this keeps the
     * observer registration, the controller reference and the current flow values.
     */
    override fun closeRPAModule() {
        driveViewModelController?.closeScreen()
        scenarioSelectionViewModelController?.closeScreen()
    }

    /**
     * Writes the same flow as scenarioSelectionCurrentScenarioDidChange, so the last report from
     * either controller wins.
     */
    override fun driveCurrentScenarioDidChange(newStatus: ScenarioSelectionOption) {
        _currentScenario.update { newStatus }
    }

    /**
     * Shares the error flow with scenarioSelectionErrorDidChange; null clears the error shown.
     */
    override fun driveErrorDidChange(newStatus: InterruptionError?) {
        _error.update { newStatus }
    }

    override fun driveIsInTargetPositionDidChange(newStatus: Boolean) {
        _isInTargetPosition.update { newStatus }
    }

    override fun driveIsParkActionPossibleDidChange(newStatus: Boolean) {
        _isParkActionPossible.update { newStatus }
    }

    override fun driveIsUndoActionPossibleDidChange(newStatus: Boolean) {
        _isUndoActionPossible.update { newStatus }
    }

    override fun driveIsUndoActionSupportedDidChange(newStatus: Boolean) {
        _isUndoActionSupported.update { newStatus }
    }

    /**
     * isDriving is recomputed on every movement update. For example, PARKING or UNDOING gives
     * true, while NONE or any other status gives false.
     */
    override fun driveMovementStatusDidChange(newStatus: DriveMovementStatus) {
        _driveMovementStatus.update { newStatus }
        _isDriving.update { newStatus == DriveMovementStatus.PARKING || newStatus == DriveMovementStatus.UNDOING }
    }

    override fun driveParkingManeuverStatusDidChange(newStatus: ParkingManeuverStatus) {
        _parkingManeuverStatus.update { newStatus }
    }

    /**
     * The conversion runs in a coroutine on viewModelScope, which is cancelled when the ViewModel
     * is cleared, so no trajectory is published after that point.
     */
    override fun driveVehicleTrajectoryDidChange(newStatus: TrajectoryData?) {
        viewModelScope.launch { provideNewTrajectoryDataWithDelay(newStatus) }
    }

    // Yields 0 when no controller is active
    override val viewModelControllerHashCode: Int
        get() = getActiveViewModelController().hashCode()

    /**
     * Only the scenario-selection controller accepts this request, so on the drive screen the call
     * does nothing.
     */
    override fun requestScenarioSelection(newScenario: ScenarioSelectionOption) {
        scenarioSelectionViewModelController?.changeScenario(newScenario)
    }

    /**
     * Only the maneuver's parkingSlotId is passed to the controller; the rest of the TPAManeuver
     * is not used here.
     */
    override fun requestTrainedParkingSelection(newManeuver: TPAManeuver) {
        scenarioSelectionViewModelController?.changeTPAManeuver(newManeuver.parkingSlotId)
    }

    /**
     * Replaces the whole list; an empty list clears the choices.
     */
    override fun scenarioSelectionAvailableTPAManeuversDidChange(newAvailableTPAManeuvers: List<TPAManeuver>) {
        _availableTPAManeuvers.update { newAvailableTPAManeuvers }
    }

    /**
     * Holds the controller's last answer and is not cleared here; only close() resets it to false.
     */
    override fun scenarioSelectionConfirmationSuccessfulDidChange(
        isScenarioConfirmationSuccessful: Boolean
    ) {
        _isScenarioSelectionConfirmationSuccessful.update { isScenarioConfirmationSuccessful }
    }

    override fun scenarioSelectionCurrentScenarioDidChange(scenarioSelection: ScenarioSelectionOption) {
        _currentScenario.update { scenarioSelection }
    }

    /**
     * The enabled set is stored apart from the supported set, and the code does not check that one
     * is a subset of the other.
     */
    override fun scenarioSelectionEnabledScenariosDidChange(newEnabledScenarios: Set<ScenarioSelectionOption>) {
        _enabledScenarios.update { newEnabledScenarios }
    }

    override fun scenarioSelectionErrorDidChange(newErrorStatus: InterruptionError?) {
        _error.update { newErrorStatus }
    }

    /**
     * Stored as reported; the view model does not itself block requestScenarioSelection while this
     * is true.
     */
    override fun scenarioSelectionIsSelectionDisabledDidChange(isSelectionDisabled: Boolean) {
        _isSelectionDisabled.update { isSelectionDisabled }
    }

    /**
     * Shares the flow with driveIsUndoActionSupportedDidChange, so either screen's controller can
     * set it.
     */
    override fun scenarioSelectionIsUndoActionSupportedChange(isUndoActionSupported: Boolean) {
        _isUndoActionSupported.update { isUndoActionSupported }
    }

    /**
     * The start-parking flag from scenario selection feeds the same park-possible flow that the
     * drive controller updates, so the UI reads one flag on both screens.
     */
    override fun scenarioSelectionStartParkingEnabledDidChange(isStartParkingEnabled: Boolean) {
        _isParkActionPossible.update { isStartParkingEnabled }
    }

    /**
     * Replaces the whole set; an empty set means no scenario is listed as supported.
     */
    override fun scenarioSelectionSupportedScenariosDidChange(newSupportedScenarios: Set<ScenarioSelectionOption>) {
        _supportedScenarios.update { newSupportedScenarios }
    }

    /**
     * Kept separate from the success flag, so the UI can show a pending confirmation while the
     * last result is still stored.
     */
    override fun scenarioSelectionWaitingForScenarioConfirmationDidChange(
        isWaitingForScenarioConfirmation: Boolean
    ) {
        _isWaitingForScenarioSelectionConfirmation.update { isWaitingForScenarioConfirmation }
    }

    /**
     * Forwarded to both controller fields, but only one can be non-null, so exactly one controller
     * receives the call, or none after close().
     */
    override fun startParking() {
        driveViewModelController?.startParking()
        scenarioSelectionViewModelController?.startParking()
    }

    /**
     * Only the drive controller can undo, so on the scenario-selection screen this does nothing.
     */
    override fun startUndoingParkingRoute() {
        driveViewModelController?.startUndoing()
    }

    /**
     * Like startParking, this reaches whichever controller is attached, on either screen.
     */
    override fun stopEngine() {
        driveViewModelController?.stopEngine()
        scenarioSelectionViewModelController?.stopEngine()
    }

    /**
     * Sent to whichever controller is attached; with none attached, nothing happens.
     */
    override fun stopParking() {
        driveViewModelController?.stopParking()
        scenarioSelectionViewModelController?.stopParking()
    }

    /**
     * Only the drive controller can stop an undo, so on the scenario-selection screen this does
     * nothing.
     */
    override fun stopUndoingParkingRoute() {
        driveViewModelController?.stopUndoing()
    }
}
