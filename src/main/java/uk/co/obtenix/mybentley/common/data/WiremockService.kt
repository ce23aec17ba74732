/*
 * Builds a mock request manager that replays the bundled Demo scenario file with a fixed delay,
 * cookies and a fallback manager. It also reaches the active mock through BackendManager to read
 * recorded requests and change scenario state.
 */
package uk.co.obtenix.mybentley.common.data

import android.content.Context
import java.util.concurrent.TimeUnit
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.httpclientmock.MockScenario
import technology.cariad.cat.httpclientmock.WiremockRequestManager

object WiremockService {
    fun createRequestManager(context: Context, fallbackRequestManager: RequestManager, requestDelay: Long): RequestManager {
        return WiremockRequestManager.Builder(
            context = context,
            scenarioFile = "wiremock/Demo.wiremock",
        )
            .setDelay(delayAmount = requestDelay, delayTimeUnit = TimeUnit.MILLISECONDS)
            .setFallBackRequestManager(fallbackRequestManager = fallbackRequestManager)
            .setCookiesEnabled(cookiesEnabled = true)
            .build()
    }

    fun getRecordedRequests() = getWiremockRequestManager()?.getScenarios()

    /**
     * The safe cast yields null when the backend's request manager is not the mock.
     * getRecordedRequests then returns null and setScenarioState does nothing.
     */
    private fun getWiremockRequestManager() = BackendManager.requestManager as? WiremockRequestManager

    fun setScenarioState(scenario: MockScenario, newState: String) {
        getWiremockRequestManager()?.setScenarioState(scenario, newState)
    }
}
