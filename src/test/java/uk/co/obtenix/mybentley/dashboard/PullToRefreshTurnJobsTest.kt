/*
 * Job 29 from the app's start, with the phone turned while the car is being woken: the pull offers
 * the wake-up (the last status report being over an hour old), its action sends the status request,
 * and the phone turns (the activity is made anew) before the car answers. The next pull still wakes
 * the car: a fresh status report is requested at once. A class of its own: the wake-up's state and
 * the report's date are kept by the JVM, and an earlier test's wake-up would take the banner's place.
 */
package uk.co.obtenix.mybentley.dashboard

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.login.LoginManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PullToRefreshTurnJobsTest {

    @Test
    fun aPullAfterThePhoneTurnedMidRequestStillWakesTheCar() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        val service = LoginManager.currentUserAccount!!.vehicleManager.selectedVehicle.value!!.services!!.vsrService
        val before = service.lastCurrentReportDate
        app.pullToRefresh()
        app.tap("Vsr wake up action")
        // The turn is posted to the main thread (as the platform sends it) behind the tap's wake-up:
        // the request goes out first, and the turn comes before its answer.
        app.activity.recreate()
        assertTrue("no status request sent", app.settleUntil(20) { service.lastCurrentReportDate != before && !service.requestInProgress.value })
        app.waitFor("Vehicle dashboard vehicle details")

        val turned = service.lastCurrentReportDate
        app.pullToRefresh()
        assertTrue("no status request sent after the turn", app.settleUntil(20) { service.lastCurrentReportDate != turned && !service.requestInProgress.value })
    }
}
