/*
 * Job 39 from the app's start: the cluster warnings tile opens its list, empty while the car has
 * sent no report. A status push asks to reload: the car, woken through the banner's action, sends
 * a fresh status report, whose two warning lamps the open list then shows, each by the text its
 * warning names, and the tile counts; the platform's back closes the list.
 */
package uk.co.obtenix.mybentley.dashboard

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
class ClusterWarningsJobsTest {

    @Test
    fun freshReportsWarningLampsShowInTheListAndOnTheTile() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        app.waitFor("Cluster warnings none")
        app.tap("Cluster warnings dashboard title")
        app.waitFor("Cluster warnings empty list")

        AppEventQueues.performEvent(VSRViewDependentAction.Reload(LoginManager.currentUserAccount!!.vehicleManager.selectedVehicle.value!!.vin))
        app.tap("Vsr wake up action", 60)
        assertTrue(app.texts().toString(), app.settleUntil(60) { app.measureCompose(); app.shows("vsrwarnings_vsr_warning.0x0101") })
        assertTrue(app.shows("vsrwarnings_vsr_warning.0x0201"))
        assertTrue(app.shows("2 cluster warnings"))

        // The platform's back closes the list.
        app.systemBack()
        assertTrue(app.texts().toString(), app.settleUntil(5) { !app.shows("vsrwarnings_vsr_warning.0x0101") && app.shows("2 cluster warnings") })
    }
}
