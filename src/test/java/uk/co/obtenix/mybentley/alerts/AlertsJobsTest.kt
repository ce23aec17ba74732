/*
 * Jobs 72, 74, 75 and 76 from the app's start (demo sign-in, Remote tab, Alerts tile): the alerts
 * tile opens the alert pages (speed, curfew, geofencing, valet); a speed alert is renamed in its
 * editor (an empty name is tried once: saving stays off) and the edited list is sent, then the
 * curfew's too, each read back from the car by both pages; the curfew
 * page's time-window alert is switched on and sent; the valet page shows the car's valet alert
 * (area and speed limit, mappings/alerts-geofencing-valet.json), which is deleted and the change
 * sent, and its speed limit is edited and saved, its row showing the new limit. A sent list closes
 * the alert pages.
 */
package uk.co.obtenix.mybentley.alerts

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.alerts.speed.ui.SpeedAlertEditingFragment
import uk.co.obtenix.mybentley.alerts.ui.AlertsDetailsFragment
import uk.co.obtenix.mybentley.alerts.valet.ui.ValetAlertEditingFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AlertsJobsTest {

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios()

    private fun openAlerts(): RemoteTab {
        val remote = RemoteTab.open()
        remote.tapTile("Alerts subtitle")
        remote.app.waitFor("SPEED ALERTS TAB TITLE")
        for (page in listOf("Speed alerts tab title", "Curfew alert tab title", "Geofencing title", "Valet alert title")) {
            assertTrue(page, remote.app.shows(page))
        }
        return remote
    }

    @Test
    fun speedAlertIsRenamedAndSent() {
        val remote = openAlerts()
        remote.app.waitFor("City")
        assertFalse("nothing changed yet", remote.isEnabled("ALERTS SEND"))
        remote.app.tap("City")
        remote.app.waitFor("SPEED ALERT EDITING HEADER")
        assertTrue(remote.typeField(""))
        remote.app.settle(1)
        assertFalse("an empty name cannot be saved", remote.isEnabled("Alerts edit save"))
        assertTrue(remote.typeField("School run"))
        assertTrue(remote.app.settleUntil { remote.isEnabled("Alerts edit save") })
        remote.app.tap("Alerts edit save")
        assertTrue(remote.app.settleUntil { remote.app.fragment<SpeedAlertEditingFragment>() == null })
        // The renamed alert makes the list differ from the car's: it can be sent.
        assertTrue(remote.app.settleUntil { remote.isEnabled("ALERTS SEND") })
        remote.app.tap("ALERTS SEND")
        // Sent: the alert pages close (they stay open with an error dialog when sending fails).
        assertTrue(remote.app.settleUntil { remote.app.fragment<AlertsDetailsFragment>() == null })
        // The car's list, read again, holds what was sent: the pages reopen on it with nothing to send,
        // and the curfew page sends the renamed alert with its curfew.
        reopenOnTheCarsList(remote)
        switchOnCurfewAndSend(remote)
        reopenOnTheCarsList(remote)
        remote.app.tap("Curfew alert tab title")
        assertTrue("curfew not on: ${remote.app.texts()}", remote.app.settleUntil { switches(remote) == listOf(ToggleableState.On) })
    }

    private fun reopenOnTheCarsList(remote: RemoteTab) {
        remote.app.settle(1)
        remote.tapTile("Alerts subtitle")
        remote.app.waitFor("School run")
        assertTrue("the pages keep a list the car lacks", remote.app.settleUntil { !remote.isEnabled("ALERTS SEND") })
    }

    private fun switches(remote: RemoteTab) = remote.app.semanticsNodes().mapNotNull { it.config.getOrNull(SemanticsProperties.ToggleableState) }

    @Test
    fun curfewAlertIsSwitchedOnAndSent() = switchOnCurfewAndSend(openAlerts())

    private fun switchOnCurfewAndSend(remote: RemoteTab) {
        remote.app.tap("Curfew alert tab title")
        remote.app.waitFor("Alerts default profile name 1")
        assertFalse(remote.isEnabled("ALERTS SEND"))
        assertTrue(remote.clickTagInRow("Alerts default profile name 1", "switch_list_item_alerts_tab"))
        assertTrue(remote.app.settleUntil { remote.isEnabled("ALERTS SEND") })
        remote.app.tap("ALERTS SEND")
        assertTrue(remote.app.settleUntil { remote.app.fragment<AlertsDetailsFragment>() == null })
    }

    @Test
    fun valetAlertShowsItsAreaAndLimitAndIsDeleted() {
        val remote = openAlerts()
        remote.app.tap("Valet alert title")
        // The car's valet alert: a 500 m circle (547 yd) and 50 km/h (31 mph).
        remote.app.waitFor("547 Unit yard, 31 Unit mi per h")
        assertFalse(remote.isEnabled("ALERTS SEND"))
        assertTrue(remote.clickTagInRow("547 Unit yard, 31 Unit mi per h", "imageButton_delete_list_item_alerts_tab"))
        assertTrue(remote.app.settleUntil { !remote.app.shows("547 Unit yard, 31 Unit mi per h") })
        assertTrue(remote.app.settleUntil { remote.isEnabled("ALERTS SEND") })
        remote.app.tap("ALERTS SEND")
        assertTrue(remote.app.settleUntil { remote.app.fragment<AlertsDetailsFragment>() == null })
    }

    @Test
    fun valetAlertsSpeedLimitIsEditedAndSaved() {
        val remote = openAlerts()
        remote.app.tap("Valet alert title")
        remote.app.tap("547 Unit yard, 31 Unit mi per h")
        remote.app.waitFor("Valet alert editing title")
        // The speed picker hands the picked speed, in the user's unit, to the editor.
        remote.app.fragment<ValetAlertEditingFragment>()!!.editingViewModel.setSpeed(50)
        assertTrue(remote.app.settleUntil { remote.isEnabled("Alerts edit save") })
        remote.app.tap("Alerts edit save")
        // The list's row shows the new limit.
        remote.app.waitFor("547 Unit yard, 50 Unit mi per h")
        assertTrue(remote.app.settleUntil { remote.isEnabled("ALERTS SEND") })
        remote.app.tap("ALERTS SEND")
        // Saved: the alert pages close, and the backend holds the new definition.
        assertTrue(remote.app.settleUntil { remote.app.fragment<AlertsDetailsFragment>() == null })
        assertEquals("saved", DemoApp.scenarioState("alerts-valet-definition"))
    }
}
