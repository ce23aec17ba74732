/*
 * Job 38 from the app's start: the FPin tile shows the user's ID on the dashboard of a vehicle
 * whose VIN is inactive for the user, while no S-PIN is set (the demo backend's scenarios
 * "bentleyconnector-vehicles" in state "fpin-inactive-vin" and "spin-status" in "spin-unset").
 */
package uk.co.obtenix.mybentley.dashboard

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.bottomnavigation.ui.LoggedInFragment
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FPinDashboardJobsTest {

    /**
     * The demo sign-in of DemoApp.signIn, with the demo backend's scenarios put into the given
     * states before the first request: the backend starts (demo mode) once the country is chosen.
     */
    private fun signInWith(vararg states: Pair<String, String>): DemoApp {
        val app = DemoApp().start()
        app.tap("COUNTRY SELECTOR CONFIRM")
        app.settle(1)
        Preferences.Debug.backendMode.value = BackendMode.LOCAL_MOCK
        states.forEach { (scenario, state) -> setScenario(scenario, state) }
        app.tap("Login demo mode button")
        assertTrue("not signed in: ${app.texts()}", app.settleUntil {
            app.click("Privacy consent accept text")
            LoginManager.currentUserAccount != null && app.fragment<LoggedInFragment>() != null
        })
        app.waitFor("Vehicle dashboard vehicle details")
        return app
    }

    private fun setScenario(scenario: String, state: String) {
        WiremockService.setScenarioState(WiremockService.getRecordedRequests()!!.first { it.name == scenario }, state)
    }

    @Test
    fun fpinTileShowsTheUserIdForAnInactiveVin() {
        val app = signInWith("bentleyconnector-vehicles" to "fpin-inactive-vin", "spin-status" to "spin-unset")
        try {
            app.waitFor("demo-user-0001")
        } finally {
            setScenario("bentleyconnector-vehicles", "Started")
            setScenario("spin-status", "Started")
        }
    }
}
