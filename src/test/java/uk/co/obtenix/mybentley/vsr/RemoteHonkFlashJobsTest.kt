/*
 * Job 49 from the app's start: honk from the demo car's dashboard card; the disclaimer shows first,
 * its button leads to the S-PIN prompt, and with the S-PIN the honk goes to the car. The honk and
 * flash buttons each show their own word. A honk long after the last review request asks for a
 * review again.
 */
package uk.co.obtenix.mybentley.vsr

import android.widget.TextView
import kotlin.time.Duration.Companion.days
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemoteHonkFlashJobsTest {

    @Test
    fun honkAfterTheDisclaimer() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        // Each button shows its word; a finger on the honk button: the tap goes to whatever the window has at that spot.
        val button = { word: String -> app.views().lastOrNull { it is TextView && it.text.toString() == word } }
        assertTrue(app.settleUntil { button("Rhf honk content description")?.isEnabled == true })
        assertNotSame(button("Rhf honk content description"), button("Rhf flash content description") ?: fail("no flash word"))
        app.tapAt(button("Rhf honk content description")!!)
        app.waitFor("Rhf disclaimer honk heading")
        app.settle(1) // reading the disclaimer (the app refuses screen changes within 700 ms of the last)
        app.tap("Rhf disclaimer honk button")
        app.waitFor("Rhf honk request message")
        app.typeInField("1234")
        app.waitFor("Rhf banner honk success title", 60)
    }

    @Test
    fun honkLongAfterTheLastReviewRequestAsksAgain() {
        val app = DemoApp().signIn()
        // The JVM's earlier test finished the onboarding, whose permission pages show again here.
        Preferences.hasUserFinishedOnboarding.value = false
        app.passOnboarding(acceptMaps = false)
        val honk = { app.views().lastOrNull { it is TextView && it.text.toString() == "Rhf honk content description" } }
        assertTrue(app.settleUntil { honk()?.isEnabled == true })
        val longAgo = (nowOffsetDateTime.toEpochSecond() - 100.days.inWholeSeconds).toInt()
        Preferences.userFeedbackLastTimeAsked.store(longAgo)
        app.tapAt(honk()!!)
        app.waitFor("Rhf disclaimer honk heading")
        app.settle(1)
        app.tap("Rhf disclaimer honk button")
        app.waitFor("Rhf honk request message")
        app.typeInField("1234")
        app.waitFor("Rhf banner honk success title", 60)
        assertTrue("no review asked", app.settleUntil { Preferences.userFeedbackLastTimeAsked.value > longAgo })
    }
}
