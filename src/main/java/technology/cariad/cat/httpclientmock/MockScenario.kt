/*
 * Wraps a WireMock scenario and exposes its state, id, name and possible states as read-only
 * properties, with getScenario returning the wrapped object itself.
 */
package technology.cariad.cat.httpclientmock

import com.github.tomakehurst.wiremock.stubbing.Scenario

class MockScenario(private val scenario: Scenario) {

    val state: String
        get() = scenario.state


    val id: String
        get() = scenario.id


    val name: String
        get() = scenario.name


    val possibleStates: Set<String>
        get() = scenario.possibleStates


    fun getScenario(): Scenario {
        return scenario
    }
}
