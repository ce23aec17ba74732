/*
 * Declares the callbacks through which scenario selection state reaches the app, answering
 * requests made through ScenarioSelectionController such as changeScenario and changeTPAManeuver.
 * Besides the current scenario and the enabled and supported scenario sets, it reports the
 * confirmation handshake, flags that disable selection or enable start parking, undo support,
 * errors and the TPA maneuvers currently available.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption

/**
 * A scenario change is seen in two steps. The waiting-for-confirmation flag becomes true once a
 * change is requested, and the confirmation-successful flag then reports the outcome, documented
 * as a transition to the maneuver states Selected or Summoning. Enabled and supported scenarios
 * arrive as two separate sets, each passed whole. Selection can be disabled by the undo action,
 * and scenarioSelectionIsUndoActionSupportedChange reports false once the driver has rejected
 * reverse driving. Available TPA maneuvers arrive as a list reflecting the current situation and
 * the vehicle's settings.
 */
interface ScenarioSelectionObserver {

    /**
     * Informs the output of the scenario selection.
     *
     * @param scenarioSelection The current TPA scenario selection.
     */
    fun scenarioSelectionCurrentScenarioDidChange(scenarioSelection: ScenarioSelectionOption)

    /**
     * A list of scenarios that have been enabled by the user.
     *
     * @param newEnabledScenarios Enabled scenarios.
     */
    fun scenarioSelectionEnabledScenariosDidChange(newEnabledScenarios: Set<ScenarioSelectionOption>)

    /**
     * A list of scenarios that are supported by the application.
     *
     * @param newSupportedScenarios Supported scenarios.
     */
    fun scenarioSelectionSupportedScenariosDidChange(newSupportedScenarios: Set<ScenarioSelectionOption>)

    /**
     * Feedback for the customer that the scenario change was successful.
     * This is indicated by a transition to the maneuver states 'Selected' or 'Summoning'.
     *
     * @param isScenarioConfirmationSuccessful Whether changing the scenario was successful or not, true means successful.
     */
    fun scenarioSelectionConfirmationSuccessfulDidChange(isScenarioConfirmationSuccessful: Boolean)

    /**
     * Feedback for the customer to indicate that the scenario change was requested.
     *
     * @param isWaitingForScenarioConfirmation True if awaiting confirmation
     */
    fun scenarioSelectionWaitingForScenarioConfirmationDidChange(isWaitingForScenarioConfirmation: Boolean)

    /**
     * Indicates whether scenario selection is locked due to the undo action
     * and has to be inactive when another maneuver scenario than RPA was selected before.
     *
     * @param isSelectionDisabled 'true' if the selection shall be disabled.
     *         A 'false' would mean the situation is back to normal.
     */
    fun scenarioSelectionIsSelectionDisabledDidChange(isSelectionDisabled: Boolean)

    /**
     * Indicates whether start parking is enabled.
     *
     * @param isStartParkingEnabled 'true' if start parking is enabled 'false' otherwise.
     */
    fun scenarioSelectionStartParkingEnabledDidChange(isStartParkingEnabled: Boolean)

    /**
     * Indicates whether driver reported the rejection to start reverse driving, the reported rejection should
     * disable the undo action in this scenario.
     *
     * @param isUndoActionSupported 'true' if reverse driving is allowed 'false' otherwise.
     */
    fun scenarioSelectionIsUndoActionSupportedChange(isUndoActionSupported: Boolean)

    /**
     * Notifies the app whenever a new error occurs. Classes of errors are defined by [InterruptionError].
     *
     * @param newErrorStatus The new error that occurred.
     */
    fun scenarioSelectionErrorDidChange(newErrorStatus: InterruptionError?)

    /**
     * Informs about the TPA maneuvers that are currently available.
     *
     * @param newAvailableTPAManeuvers TPA maneuvers that are available regarding the current situation and the settings of the vehicle.
     */
    fun scenarioSelectionAvailableTPAManeuversDidChange(newAvailableTPAManeuvers: List<TPAManeuver>)
}
