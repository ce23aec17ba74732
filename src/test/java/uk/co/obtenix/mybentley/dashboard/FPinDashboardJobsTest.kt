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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FPinDashboardJobsTest {

    @Test
    fun fpinTileShowsTheUserIdForAnInactiveVin() {
        val app = DemoApp().signInWith("bentleyconnector-vehicles" to "fpin-inactive-vin", "spin-status" to "spin-unset")
        try {
            app.waitFor("demo-user-0001")
        } finally {
            DemoApp.setScenario("bentleyconnector-vehicles", "Started")
            DemoApp.setScenario("spin-status", "Started")
        }
    }
}
