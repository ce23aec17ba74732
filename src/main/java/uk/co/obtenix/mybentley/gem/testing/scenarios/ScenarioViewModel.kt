/*
 * Wraps a mock scenario for list display and reads its name, state and possible states on each
 * access, so the values always match the wrapped object.
 */
package uk.co.obtenix.mybentley.gem.testing.scenarios

import technology.cariad.cat.httpclientmock.MockScenario
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable

class ScenarioViewModel(val scenario: MockScenario) : StringIdentifiable {
    override val id: String get() {
        // Supplies the string identity that StringIdentifiable requires, taken from the scenario
        // id.
        return scenario.id
    }

    val name: String
        get() = scenario.name

    val state: String
        get() = scenario.state

    val possibleStates: List<String>
        get() = scenario.possibleStates.toList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScenarioViewModel) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (state != other.state) return false
        if (possibleStates != other.possibleStates) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + possibleStates.hashCode()
        return result
    }
}
