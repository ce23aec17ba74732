/*
 * Steps the remote-service job tests share: after the demo sign-in, the onboarding pages are answered
 * as a user would, then the Remote tab is opened; after a test, the demo backend's scenarios it
 * changed go back to their start.
 */
package uk.co.obtenix.mybentley.remote

import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.data.WiremockService

/** Signs in to the demo, passes the onboarding pages and opens the Remote tab (its bottom icon shows no text). */
internal fun openRemoteTab(): DemoApp {
    val app = DemoApp().signIn().passOnboarding()
    app.tapDescribed("Car remote title")
    app.settle(2)
    return app
}

/** The state the demo backend's scenario [name] is in (WireMock keeps it for the whole JVM). */
internal fun demoScenarioState(name: String): String? =
    WiremockService.getRecordedRequests()?.firstOrNull { it.name == name }?.state

/** Puts the demo backend's scenarios [names] back to their start, so the next test finds them as the first did. */
internal fun resetDemoBackend(vararg names: String) {
    WiremockService.getRecordedRequests()?.filter { it.name in names }?.forEach { WiremockService.setScenarioState(it, "Started") }
}
