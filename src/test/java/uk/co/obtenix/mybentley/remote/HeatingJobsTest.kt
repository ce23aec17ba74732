/*
 * Jobs 59-61, auxiliary heating of the demo car (demo backend scenario alerts-rah-heating): the
 * RAH tile's "Heat now" page starts the heating, the tile then reports it active, and the page shown
 * while it runs stops it again. The Timers page switches the departure timer on and sends it to the
 * car, then closes.
 */
package uk.co.obtenix.mybentley.remote

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rah.ui.timer.RAHTimersFragment
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HeatingJobsTest {

    @After
    fun tearDown() = DemoApp.resetScenarios("alerts-rah-heating")

    @Test
    fun heatNowStartsTheAuxiliaryHeatingAndTheStopPageStopsIt() {
        val app = openRemoteTab()
        app.waitFor("Rah status info")
        app.tap("Rah car remote subtitle")
        app.waitFor("Heat now")
        app.tapId(R.id.start_button)
        app.waitFor("Rah status active")

        app.tap("Rah car remote subtitle")
        app.tapId(R.id.action_button)
        app.waitFor("Rah status info")
    }

    @Test
    fun timersPageSendsTheSwitchedOnDepartureTimer() {
        val app = openRemoteTab()
        app.tap("Rah car remote subtitle")
        app.tap("Timers")
        // The demo timer departs at 07:30 two days from now (the demo backend dates it).
        app.waitFor(LocalDate.now(ZoneOffset.UTC).plusDays(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " 07:30")
        app.tapId(R.id.rah_timer_toggle)
        // The send button (no text) is enabled once a timer differs from the car's.
        app.tapId(R.id.M)
        assertTrue("on screen: ${app.texts()}", app.settleUntil { app.fragment<RAHTimersFragment>() == null })
        assertEquals("timersSaved", DemoApp.scenarioState("alerts-rah-heating"))
    }
}
