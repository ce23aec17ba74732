/*
 * Job 49 from the app's start: honk from the demo car's dashboard card; the disclaimer shows first,
 * its button leads to the S-PIN prompt, and with the S-PIN the honk goes to the car.
 */
package uk.co.obtenix.mybentley.vsr

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemoteHonkFlashJobsTest {

    @Test
    fun honkAfterTheDisclaimer() {
        val app = signInPastOnboarding()
        app.tapView("Rhf honk content description")
        app.waitForAnywhere("Rhf disclaimer honk heading")
        app.settle(1) // reading the disclaimer (the app refuses screen changes within 700 ms of the last)
        app.tapView("Rhf disclaimer honk button")
        app.waitFor("Rhf honk request message")
        app.typeInField("1234")
        app.waitForAnywhere("Rhf banner honk success title", 60)
    }
}
