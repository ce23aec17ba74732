/*
 * Exposes the mock service's scenarios as a bindable list sorted by name, writes state changes
 * back to the service, and then recomputes the list.
 */
package uk.co.obtenix.mybentley.gem.testing.scenarios

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.valueBindable
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

class GemWiremockScenarioViewModel : AndroidViewModel() {

    val scenarios: ValueBindable<List<ScenarioViewModel>> = valueBindable {
        // If the service returns a null scenario list, the result is an empty list.
        WiremockService.getRecordedRequests()
            ?.sortedBy {
                it.name
            }
            ?.map { ScenarioViewModel(it) } ?: listOf()
    }

    fun changeScenarioState(scenarioViewModel: ScenarioViewModel, newState: String) {
        WiremockService.setScenarioState(scenarioViewModel.scenario, newState)

        scenarios.recompute()
    }
}
