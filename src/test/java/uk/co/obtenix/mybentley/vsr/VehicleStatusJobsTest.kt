/*
 * Jobs 46 and 47 from the app's start: the demo car's status card on the dashboard (fuel level and
 * range, mileage, lights, doors and windows from the demo status report), and a fresh status
 * report asked for through the reload action of a status push: the wake-up banner's action sends
 * the request to the car.
 */
package uk.co.obtenix.mybentley.vsr

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.vsr.data.model.VSRViewDependentAction

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VehicleStatusJobsTest {

    @Test
    fun statusCardShowsTheReportAndReloadAsksTheCar() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        // 412 km and 12,345 km of the demo report, shown in the locale's miles
        app.waitFor("62%")
        val texts = app.texts()
        listOf("256 Unit mile", "Vsr range combustion", "7,671 Unit mile", "Vsr lights ok", "Vsr door closed", "Vsr window closed", "Vsr trunk ok")
            .forEach { assertTrue("$it not in $texts", it in texts) }

        val service = LoginManager.currentUserAccount!!.vehicleManager.vehicles!!.first().services!!.vsrService
        val before = service.lastCurrentReportDate
        AppEventQueues.performEvent(VSRViewDependentAction.Reload(service.vin))
        app.tap("Vsr wake up action")
        assertTrue("no status request sent", app.settleUntil(20) { service.lastCurrentReportDate != before && !service.requestInProgress.value })
    }
}
