/*
 * Job 77 from the app's start (demo sign-in, Remote tab, theft-alarm tile): the alerts page lists
 * the car's theft-alarm alerts (demo: interior on 14 Dec, movement on 2 Dec), and resetting the
 * history after confirming deletes it (mappings/theftalarm-dwa.json: DELETE history, then no
 * alerts); the platform's back closes the page. Needs the tracking service (vts_v1) enabled in the demo operation list: a disabled one
 * puts its deactivation reason over the whole theft-alarm screen.
 */
package uk.co.obtenix.mybentley.alerts

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.remote.openRemoteTab
import uk.co.obtenix.mybentley.theftalarm.ui.TheftAlarmOverviewFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TheftAlarmJobsTest {

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios()

    @Test
    fun theftAlarmAlertsAreListedAndTheHistoryIsReset() {
        // Past the onboarding, whose pages would otherwise take the back.
        val remote = RemoteTab(openRemoteTab())
        remote.tapTile("ep")
        remote.app.waitFor("Dwa alarm reason interior")
        remote.app.waitFor("Dwa alarm reason movement")
        remote.app.tap("Alert list action description")
        remote.app.waitFor("Delete the alert history?")
        assertTrue(remote.app.click("Confirm positive button"))
        assertTrue("history deleted", remote.app.settleUntil { !remote.app.shows("Dwa alarm reason interior") })
        assertFalse(remote.app.shows("Dwa alarm reason movement"))

        // The platform's back closes the theft-alarm page.
        remote.app.systemBack()
        assertTrue("theft-alarm page still shown", remote.app.settleUntil(5) { remote.app.fragment<TheftAlarmOverviewFragment>() == null })
    }
}
