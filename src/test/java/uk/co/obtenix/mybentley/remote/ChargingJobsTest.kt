/*
 * Jobs 62 and 63, charging the demo car (demo backend scenarios rbc-charging and
 * rpc-rbc-departuretimers): the RBC tile's charge state page shows the battery level and starts
 * charging, after which the car reports charging and the page's button stops it (a start the backend
 * refuses is not sent again when its error dialog is cancelled); the Timers page
 * shows a weekly timer's weekday letters readable on their background, switches the first charging
 * timer off, sends the timers to the car and closes; a timer left without weekdays is refused.
 */
package uk.co.obtenix.mybentley.remote

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.github.tomakehurst.wiremock.client.WireMock.aResponse
import com.github.tomakehurst.wiremock.client.WireMock.post
import com.github.tomakehurst.wiremock.client.WireMock.urlPathMatching
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rbc.ui.RBCTimerSettingFragment
import uk.co.obtenix.mybentley.rbc.ui.RBCTimersFragment
import uk.co.obtenix.mybentley.rbc.ui.WeekdayCircularLabel

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChargingJobsTest {

    @After
    fun tearDown() = DemoApp.resetScenarios("rbc-charging", "rpc-rbc-departuretimers")

    @Test
    fun chargeStatePageShowsTheBatteryStartsAndStopsCharging() {
        val app = openRemoteTab()
        app.waitFor("Rbc status ready for charge")
        app.tap("Rbc subtitle")
        app.waitFor("42%")
        app.waitFor("Rbc state ready for charge")
        app.tap("Rbc button start immediate charge")
        app.waitFor("Rbc state charging active")
        app.tap("Rbc button stop charge")
        app.waitFor("Rbc state ready for charge")
        assertEquals("Started", DemoApp.scenarioState("rbc-charging"))
    }

    @Test
    fun aRefusedChargeStartIsNotSentAgainWhenItsErrorDialogIsCancelled() {
        val app = openRemoteTab()
        app.waitFor("Rbc status ready for charge")
        app.tap("Rbc subtitle")
        app.waitFor("Rbc state ready for charge")
        // The backend refuses the start request: the error dialog offers to send it again.
        val wireMock = DemoApp.wireMock()
        val refusal = post(urlPathMatching(".*/charger/actions")).atPriority(1).willReturn(aResponse().withStatus(500)).build()
        wireMock.addStubMapping(refusal)
        app.tap("Rbc button start immediate charge")
        app.waitFor("Rbc immediate charge error title")
        wireMock.removeStubMapping(refusal)
        app.tap("Cancel")
        app.settle(3)
        assertEquals("Started", DemoApp.scenarioState("rbc-charging"))
    }

    @Test
    fun timersPageSendsTheChangedChargingTimer() {
        val app = openRemoteTab()
        app.tap("Rbc subtitle")
        app.tap("Timers")
        // The switch reports its change to a change listener, not a click listener: tapped once.
        assertTrue(app.settleUntil { app.views().any { it.id == R.id.rbc_timer_toggle } })
        // The first timer's weekday letters, those it runs on and the others, stand out from the
        // colour behind them (the nearest background of the letter or its parents).
        val letters = app.views().filter { (it.parent as? View)?.id == R.id.rbc_timer_row_two }.map { it as TextView }
        assertEquals(7, letters.size)
        for (letter in letters) {
            val behind = generateSequence<View>(letter) { it.parent as? View }.firstNotNullOf { (it.background as? ColorDrawable)?.color }
            assertTrue("${letter.text}", ColorUtils.calculateContrast(letter.currentTextColor, behind) >= 3.0)
        }
        app.views().last { it.id == R.id.rbc_timer_toggle }.performClick()
        app.tapId(R.id.O)
        assertTrue("on screen: ${app.texts()}", app.settleUntil { app.fragment<RBCTimersFragment>() == null })
        assertEquals("TimersSaved", DemoApp.scenarioState("rpc-rbc-departuretimers"))
    }

    @Test
    fun timerWithEveryWeekdayUntickedIsNotSaved() {
        val app = openRemoteTab()
        app.tap("Rbc subtitle")
        app.tap("Timers")
        // The first charging timer departs Monday to Friday; its row opens its settings. Timers
        // already loaded show at once, and the app refuses a second page within 700 ms of the last.
        assertTrue(app.settleUntil { app.views().any { it.id == R.id.rbc_timer_toggle } })
        app.settle(1)
        (app.views().first { it.id == R.id.rbc_timer_toggle }.parent as View).performClick()
        assertTrue(app.settleUntil { app.fragment<RBCTimerSettingFragment>()?.isResumed == true })
        val ticked = app.views().filterIsInstance<WeekdayCircularLabel>().filter { it.labelSelected }
        assertEquals(5, ticked.size)
        ticked.forEach { it.performClick() }
        app.tapId(R.id.menu_item_save)
        app.waitFor("Rbc timer no weekday error title")
    }
}
