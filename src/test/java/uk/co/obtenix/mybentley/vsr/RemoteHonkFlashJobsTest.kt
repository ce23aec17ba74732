/*
 * Job 49 from the app's start: honk from the demo car's dashboard card; the disclaimer shows first,
 * its button leads to the S-PIN prompt, and with the S-PIN the honk goes to the car.
 */
package uk.co.obtenix.mybentley.vsr

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemoteHonkFlashJobsTest {

    @Test
    fun honkAfterTheDisclaimer() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        // A finger on the honk button: the tap goes to whatever the window has at that spot.
        val honk = { app.views().lastOrNull { it.isEnabled && it.contentDescription?.toString() == "Rhf honk content description" } }
        assertTrue(app.settleUntil { honk() != null })
        app.tapAt(honk()!!)
        app.waitFor("Rhf disclaimer honk heading")
        app.settle(1) // reading the disclaimer (the app refuses screen changes within 700 ms of the last)
        app.tap("Rhf disclaimer honk button")
        app.waitFor("Rhf honk request message")
        app.typeInField("1234")
        app.waitFor("Rhf banner honk success title", 60)
    }
}
