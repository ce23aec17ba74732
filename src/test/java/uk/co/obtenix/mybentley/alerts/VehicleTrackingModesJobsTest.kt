/*
 * Jobs 81, 82 and 83 from the app's start (demo sign-in, then what the tracking centre reports,
 * loaded by a pull on the dashboard): a special mode is set from the theft alarm's Special modes
 * tab with the S-PIN after a wrong one is refused (PUT specialModes, demo scenario
 * theftalarm-vts-special-modes "modeSet"), after which the garage row shows its end; while one mode
 * is on (scenario state "garage"), another only warns, and the active one can be marked to end and unmarked; an ALARM from
 * the tracking centre (scenario vtsmodes-alarm) puts the alarm card on the dashboard, whose button
 * offers the security centre's numbers and dials the one a finger taps; while the centre has not
 * activated tracking yet (the service still switched off, scenario vtsmodes-operationlist
 * "pending"), the Tracking tab shows the pending page. The special modes list has its own header.
 */
package uk.co.obtenix.mybentley.alerts

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.vsr.typeInField
import uk.co.obtenix.mybentley.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VehicleTrackingModesJobsTest {

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios()

    @Test
    fun garageModeIsSetWithTheSpin() {
        val app = signInWith("theftalarm-vts-setup" to "active")
        app.tapId(R.id.remote)
        RemoteTab(app).tapTile("ep")
        app.tap("Special modes")
        app.tap("mp")
        app.waitFor("Vts special modes time picker title")
        app.tap("Vts special modes sync button")
        // A wrong S-PIN is refused in the S-PIN dialog; the right one then sends the mode.
        app.typeInField("1111")
        app.waitFor("Spin invalid message")
        app.typeInField("1234")
        assertTrue("mode not sent", app.settleUntil { DemoApp.scenarioState("theftalarm-vts-special-modes") == "modeSet" })
        // Once the car has taken it, the garage row shows when the mode ends.
        assertTrue("no end shown: ${app.texts()}", app.settleUntil { app.texts().any { it.startsWith("fp ") } })
    }

    @Test
    fun specialModesListHasItsOwnHeader() {
        val app = signInWith("theftalarm-vts-setup" to "active")
        app.tapId(R.id.remote)
        RemoteTab(app).tapTile("ep")
        app.settle(1) // the app drops a screen change within 700 ms of the last
        app.tap("Special modes")
        app.waitFor("mp")
        assertTrue(app.shows("Vts special modes header"))
        assertFalse(app.shows("Alert dialog button"))
    }

    @Test
    fun anotherModeWaitsUntilTheActiveOneIsEnded() {
        val app = signInWith("theftalarm-vts-setup" to "active", "theftalarm-vts-special-modes" to "garage")
        app.tapId(R.id.remote)
        val remote = RemoteTab(app)
        remote.tapTile("ep")
        app.tap("Special modes")
        assertTrue("garage not active: ${app.texts()}", app.settleUntil { app.texts().any { it.startsWith("fp ") } })
        // Transport while garage is on: a warning, and nothing to send.
        app.tap("tp")
        app.waitFor("Vts special modes alert title")
        app.tap("Alert dialog button")
        assertTrue(app.settleUntil { !app.shows("Vts special modes alert title") })
        assertFalse(remote.isEnabled("Vts special modes sync button"))
        // Tapping the active garage row marks it to be ended; tapping it again takes that back.
        app.tap("mp")
        assertTrue(app.settleUntil { remote.isEnabled("Vts special modes sync button") })
        app.tap("mp")
        assertTrue(app.settleUntil { !remote.isEnabled("Vts special modes sync button") })
    }

    @Test
    fun alarmCardDialsTheSecurityCentre() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val app = signInWith("theftalarm-vts-setup" to "active", "vtsmodes-alarm" to "alarm")
        app.waitFor("Vts triggered message")
        while (shadowOf(app.activity).nextStartedActivity != null) Unit
        app.tapView("the alarm card's call button") { it is MaterialButton && it.id == R.id.s }
        app.waitFor("Vts triggered dialog title")
        // A finger on the second number: each number has its own row.
        app.tapAt(app.views().filterIsInstance<TextView>().single { it.text.toString() == "+441234567891" })
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:+441234567891", intent.data.toString())
    }

    @Test
    fun trackingTabShowsTheActivationPending() {
        val app = signInWith("theftalarm-vts-setup" to "registered", "vtsmodes-operationlist" to "pending")
        app.tapId(R.id.remote)
        RemoteTab(app).tapTile("ep")
        // The switched-off service's reason hides neither the alerts nor the pending page.
        app.waitFor("Dwa alarm reason interior")
        app.tap("Tracking")
        app.waitFor("Vts pending activation title")
    }

    /** Demo sign-in, then the demo backend's scenarios moved, which a pull on the dashboard loads. */
    private fun signInWith(vararg states: Pair<String, String>): DemoApp {
        val app = DemoApp().signIn()
        RemoteTab.declineContacts(app)
        states.forEach { (name, state) -> DemoApp.setScenario(name, state) }
        app.pullToRefresh()
        app.settle(2)
        return app
    }
}
