/*
 * Job 61 where the car asks the S-PIN for switching a departure timer on (demo backend state
 * vehicle-services rah-timers-spin: the operation list says so, and the timer is dated two days
 * ahead): the Timers page's send asks for the S-PIN first and then sends the timer to the car.
 * A class of its own: the changed operation list stays in the app's singletons for the rest of the
 * JVM, where HeatingJobsTest's plain send would find it.
 */
package uk.co.obtenix.mybentley.remote

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.vsr.typeInField
import uk.co.obtenix.mybentley.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HeatingTimersSpinJobsTest {

    @After
    fun tearDown() = DemoApp.resetScenarios("alerts-rah-heating", "vehicle-services")

    @Test
    fun timersPageAsksTheSpinWhenTheCarRequiresIt() {
        val app = DemoApp().signInWith("vehicle-services" to "rah-timers-spin").passOnboarding()
        app.tapDescribed("Car remote title")
        app.settle(2)
        app.tap("Rah car remote subtitle")
        app.tap("Timers")
        app.tapId(R.id.rah_timer_toggle)
        app.tapId(R.id.M)
        app.waitFor("Rah timers spin title")
        app.typeInField("1234")
        assertTrue("on screen: ${app.texts()}", app.settleUntil { DemoApp.scenarioState("alerts-rah-heating") == "timersSaved" })
    }
}
