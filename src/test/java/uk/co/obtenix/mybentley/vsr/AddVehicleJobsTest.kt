/*
 * Job 42 from the app's start: the add-vehicle page after the demo cars in the dashboard's pager.
 * Its add button opens the add-vehicle flow only outside the demo (mock) backend, or while the demo
 * car "UltimateBentayga0" is selected; the add page selects no car, so in the demo it tells that
 * the feature is unavailable and opens nothing.
 */
package uk.co.obtenix.mybentley.vsr

import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AddVehicleJobsTest {

    @Test
    fun addVehicleInTheDemoIsUnavailable() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        // The add-vehicle page comes after the last of the demo vehicles.
        assertTrue(app.settleUntil(60) {
            app.views().filter { it.id == R.id.o && it is MaterialButton }.any { it.performClick() } ||
                (app.click("Vehicle dashboard next vehicle") && false)
        })
        app.waitFor("Mock mode notification unavailable")
        assertNull(app.fragment<AddVehicleFragment>())
    }
}
