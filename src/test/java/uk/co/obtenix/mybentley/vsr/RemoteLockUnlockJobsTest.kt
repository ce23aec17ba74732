/*
 * Jobs 48 and 50 from the app's start: lock the demo car from its dashboard card, authorised with
 * the S-PIN (a wrong S-PIN first, which the S-PIN dialog rejects), after which the car's status
 * report says it is locked. The lock and unlock buttons each show their own word.
 */
package uk.co.obtenix.mybentley.vsr

import android.widget.TextView
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemoteLockUnlockJobsTest {

    @Test
    fun lockWithSpinAfterAWrongOne() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        app.waitFor("Lock state unlocked")
        // Each button shows its word; a finger on the lock button: the tap goes to whatever the window has at that spot.
        val button = { word: String -> app.views().last { it is TextView && it.text.toString() == word } }
        assertNotSame(button("Rlu unlock button description"), button("Rlu lock button description"))
        app.tapAt(button("Rlu lock button description"))
        app.waitFor("Rlu lock spin message")
        app.typeInField("1111")
        app.waitFor("Spin invalid message")
        app.typeInField("1234")
        app.waitFor("Lock state locked", 60)
    }
}
