/*
 * Job 46 from the app's start, for a car whose status report names no supported first drive but an
 * electric second drive (the demo backend's scenario "vehicle-lock" in state "secondary-drive-only"):
 * the status card shows the second drive's range. A class of its own: the account and its report
 * are kept by the JVM, so the report has to be the first one the sign-in loads.
 */
package uk.co.obtenix.mybentley.vsr

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VehicleStatusDrivesJobsTest {

    @Test
    fun statusCardShowsTheRangeOfTheOnlySupportedDrive() {
        val app = DemoApp().signInWith("vehicle-lock" to "secondary-drive-only")
        try {
            app.passOnboarding(acceptMaps = false)
            app.waitFor("Vsr range electric")
            // 161 km in the locale's miles
            app.waitFor("100 Unit mile")
        } finally {
            DemoApp.setScenario("vehicle-lock", "Started")
        }
    }
}
