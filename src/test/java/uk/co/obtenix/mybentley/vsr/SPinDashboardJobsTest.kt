/*
 * Jobs 53 and 51 (set) from the app's start, for a demo user who has not set an S-PIN yet (the
 * demo backend's "spin-status" scenario): the dashboard's S-PIN tile offers to set one; the edit
 * screen refuses a confirmation that differs from the new S-PIN, sends a matching one, and the
 * tile goes away once the backend reports the S-PIN set. The backend keeps it: a lock takes it and
 * refuses the demo's 1234, and a change (job 52) needs it as the old S-PIN; a reset (job 51)
 * then replaces it with its own.
 */
package uk.co.obtenix.mybentley.vsr

import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.spin.edit.ui.SPinEditFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SPinDashboardJobsTest {

    /**
     * Types [value] into the text field that follows the label [label]: the edit screen's fields
     * share one parent, so DemoApp.type would find the first field for every label.
     */
    private fun DemoApp.typeAfter(label: String, value: String) {
        assertTrue("no field after \"$label\": ${texts()}", settleUntil {
            val nodes = semanticsNodes()
            val at = nodes.indexOfFirst { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
            val field = nodes.drop(at + 1).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
            at >= 0 && field?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(value)) == true
        })
    }


    @Test
    fun spinTileSetsTheFirstSpin() {
        val app = DemoApp().signInWith("spin-status" to "spin-unset")
        try {
            app.waitFor("Spin dashboard title")
            app.tap("Spin dashboard button title")
            assertTrue(app.settleUntil { app.fragment<SPinEditFragment>() != null })
            app.waitFor("Spin edit set button title")
            app.typeAfter("Spin edit set new pin hint", "6291")
            // A confirmation that differs from the new S-PIN is refused while typing: the button stays disabled.
            app.typeAfter("Spin edit set new pin confirm hint", "6290")
            app.waitFor("Spin not matching")
            assertTrue(app.views().filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
                .single { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.equals("Spin edit set button title", ignoreCase = true) } }
                .config.contains(SemanticsProperties.Disabled))
            app.typeAfter("Spin edit set new pin confirm hint", "6291")
            assertTrue(app.settleUntil { !app.shows("Spin not matching") })
            app.tap("Spin edit set button title")
            app.waitFor("Spin edit set success title")
            val spinService = LoginManager.currentUserAccount!!.spinService
            assertTrue("S-PIN not set", app.settleUntil { spinService.isCustomSpinSet() })
            assertTrue("tile still shown", app.settleUntil { !app.shows("Spin dashboard title") })
            app.tapDescribed("Rlu lock button description")
            app.waitFor("Rlu lock spin message")
            app.typeInField("1234")
            app.waitFor("Spin invalid message")
            app.typeInField("6291")
            app.waitFor("Lock state locked", 60)

            app.tapId(R.id.profile)
            app.tap("Profile page account")
            app.tap("Account profile spin settings")
            app.settle(1)
            app.tap("Spin settings change")
            app.waitFor("Spin edit change title")
            val change = { old: String ->
                app.typeAfter("Spin edit old pin label", old)
                app.typeAfter("Spin edit change new pin hint", "5807")
                app.typeAfter("Spin edit change new pin confirm hint", "5807")
                app.tap("Spin edit change button title")
            }
            // A wrong old S-PIN is refused: the screen stays and clears its fields.
            change("1234")
            assertTrue(app.settleUntil { !app.shows("5807") })
            assertTrue("change not refused: ${app.texts()}", app.fragment<SPinEditFragment>()?.isResumed == true && !app.shows("Spin edit change success title"))
            change("6291")
            app.waitFor("Spin edit change success title")

            // A reset is kept too: an unlock takes the new S-PIN and refuses the changed one.
            assertTrue(app.settleUntil { app.fragment<SPinEditFragment>() == null })
            app.tap("Spin settings reset")
            app.typeAfter("Spin edit reset new pin hint", "3172")
            app.typeAfter("Spin edit reset new pin confirm hint", "3172")
            app.tap("Spin edit reset button title")
            app.tap("Confirm positive button")
            app.waitFor("Spin edit reset success title")
            app.tapId(R.id.dashboard)
            app.tapDescribed("Rlu unlock button description")
            app.waitFor("Rlu unlock spin message")
            app.typeInField("5807")
            app.waitFor("Spin invalid message")
            app.typeInField("3172")
            app.waitFor("Lock state unlocked", 60)
        } finally {
            DemoApp.setScenario("spin-status", "Started")
        }
    }
}
