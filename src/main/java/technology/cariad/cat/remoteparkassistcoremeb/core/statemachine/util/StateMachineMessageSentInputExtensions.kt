/*
 * Maps the user action carried by a sent state-machine input to the parking scenario it asks for.
 * The userAction property reads the action only when the input's data is an AppStatus. The
 * MessageSentInput overload substitutes UserAction.NONE when there is no action, and the
 * UserActionEvent mapping turns each scenario-change action into its ScenarioSelectionOption.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserAction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.UserActionEvent
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.AppStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageSentInput

/**
 * A missing action becomes UserAction.NONE, which reaches the else branch and yields INIT, so this
 * never returns null.
 */
fun MessageSentInput.getTargetScenarioOption(): ScenarioSelectionOption =
    (this.userAction ?: UserAction.NONE).getTargetScenarioOption()

/**
 * Any event that is not one of the nine scenario-change actions, including NONE, falls back to
 * INIT.
 */
fun UserActionEvent.getTargetScenarioOption(): ScenarioSelectionOption {
    return when (this) {
        UserAction.SCENARIO_SELECTION_CHANGE_TPA -> ScenarioSelectionOption.TPA
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS -> ScenarioSelectionOption.FORWARDS
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS -> ScenarioSelectionOption.BACKWARDS
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_LEFT_PARALLEL -> ScenarioSelectionOption.LEFT_PARALLEL
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_RIGHT_PARALLEL -> ScenarioSelectionOption.RIGHT_PARALLEL
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_LEFT_PERPENDICULAR -> ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_FORWARDS_RIGHT_PERPENDICULAR -> ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_LEFT_PERPENDICULAR -> ScenarioSelectionOption.BACKWARDS_LEFT_PERPENDICULAR
        UserAction.SCENARIO_SELECTION_CHANGE_SCENARIO_BACKWARDS_RIGHT_PERPENDICULAR -> ScenarioSelectionOption.BACKWARDS_RIGHT_PERPENDICULAR
        else -> ScenarioSelectionOption.INIT
    }
}

/**
 * Null when data is not an AppStatus, through the safe cast, or when that AppStatus carries no
 * action.
 */
val MessageSentInput.userAction: UserActionEvent?
    get() = (this.data as? AppStatus)?.userAction
