/*
 * Job 29 from the app's start: pulling the vehicle dashboard down refreshes the account. The
 * indicator shows while the refresh runs and stops when it ends; with no refresh task failing for
 * the selected vehicle the pull then wakes the car (its last status report being over an hour old,
 * through the wake-up banner's action), and a fresh status report is requested. The rule behind
 * that choice: only failures that all name other vehicles let the pull wake the selected car. A
 * first status report that only a pull brings shows its range on the status card.
 */
package uk.co.obtenix.mybentley.dashboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import com.github.tomakehurst.wiremock.client.WireMock.aResponse
import com.github.tomakehurst.wiremock.client.WireMock.get
import com.github.tomakehurst.wiremock.client.WireMock.urlPathMatching
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import technology.cariad.cat.mbb.status.StatusReport
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.UnknownAppError
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshResult
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.TaskedRefreshable
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.VehicleDashboardFragment
import uk.co.obtenix.mybentley.vsr.domain.PullToRefreshManager
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PullToRefreshJobsTest {

    @After
    fun runFramesFreely() = ShadowChoreographer.setPaused(false)

    /** The fragment's refreshing flag, which drives the pull-refresh indicator. */
    private fun refreshingState(fragment: VehicleDashboardFragment): MutableState<*> {
        val field = VehicleDashboardFragment::class.java.getDeclaredField("refreshing").apply { isAccessible = true }
        return field.get(fragment) as MutableState<*>
    }

    private fun refreshing(fragment: VehicleDashboardFragment) = refreshingState(fragment).value == true

    @Test
    fun pullRefreshesTheAccountAndWakesTheCar() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        val fragment = app.fragment<VehicleDashboardFragment>()!!
        val service = LoginManager.currentUserAccount!!.vehicleManager.selectedVehicle.value!!.services!!.vsrService
        val before = service.lastCurrentReportDate
        // The indicator's endless animation would keep the looper busy: frames now run only as the clock steps.
        ShadowChoreographer.setPaused(true)
        // The refresh runs on a background thread and sets the flag as it starts: every write is seen.
        val flag = refreshingState(fragment)
        var started = false
        val observer = Snapshot.registerGlobalWriteObserver { if (it === flag && flag.value == true) started = true }

        assertFalse(app.shows("Vsr wake up action"))
        app.pullToRefresh()
        assertTrue("pull did not start a refresh", (1..500).any {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            started
        })
        observer.dispose()
        assertTrue("indicator still spinning", app.settleUntil(30) { !refreshing(fragment) })
        ShadowChoreographer.setPaused(false)

        app.tap("Vsr wake up action")
        assertTrue("no status request sent", app.settleUntil(20) { service.lastCurrentReportDate != before && !service.requestInProgress.value })
    }

    /** A failed refresh task (a leaf of the account's refresh result) for [affected]. */
    private fun failure(affected: AffectedVehicle) = CompoundRefreshable.ChildResult(
        object : TaskedRefreshable {
            override val refreshTask = RefreshTask.VehicleStatusReport(affected)
            override suspend fun refresh2(refreshTrigger: RefreshTrigger) = RefreshResult.Fail(UnknownAppError)
        },
        RefreshResult.Fail(UnknownAppError),
    )

    @Test
    fun onlyFailuresOfOtherVehiclesLetThePullWakeTheSelectedCar() {
        DemoApp().signIn()
        val selected = LoginManager.currentUserAccount!!.vehicleManager.selectedVehicle.value!!.vin
        fun wakes(vararg failures: CompoundRefreshable.ChildResult) =
            PullToRefreshManager.onlyAffectsOtherVehicles(CompoundRefreshResult("account", failures.toList()))

        assertTrue(wakes(failure(AffectedVehicle.Vin("SCBOTHER000000000"))))
        assertFalse(wakes(failure(AffectedVehicle.Vin("SCBOTHER000000000")), failure(AffectedVehicle.Vin(selected))))
        assertFalse(wakes(failure(AffectedVehicle.None)))
    }

    /**
     * The demo backend answers no status report during the sign-in, so the card is built without
     * ranges; the pull then brings the first report. Signs in from the start, so it is the first
     * case of the class's JVM (JUnit's default order).
     */
    @Test
    fun pullLoadsALateFirstReportWithItsRange() {
        val app = DemoApp().start()
        app.tap("COUNTRY SELECTOR CONFIRM")
        app.settle(1)
        Preferences.Debug.backendMode.value = BackendMode.LOCAL_MOCK
        WiremockService.getRecordedRequests()
        val wireMock = DemoApp.wireMock()
        val noReport = get(urlPathMatching(".*/bs/vsr/v1/[^/]+/[^/]+/vehicles/[^/]+/status")).atPriority(1).willReturn(aResponse().withStatus(404)).build()
        wireMock.addStubMapping(noReport)
        try {
            app.tap("Login demo mode button")
            assertTrue("not signed in: ${app.texts()}", app.settleUntil {
                app.click("Privacy consent accept text")
                LoginManager.currentUserAccount != null && app.shows("Vehicle dashboard vehicle details")
            })
            app.passOnboarding(acceptMaps = false)
            app.settle(3)
            assertFalse("a report came: ${app.texts()}", app.shows("62%"))
        } finally {
            wireMock.removeStubMapping(noReport)
        }
        app.pullToRefresh()
        val vsr = LoginManager.currentUserAccount!!.vehicleManager.selectedVehicle.value!!.services!!.vsrService
        assertTrue("no report", app.settleUntil { vsr.reportLoadable.value is StatusReport })
        app.waitFor("62%")
        assertTrue(app.shows("Vsr range combustion"))
    }
}
