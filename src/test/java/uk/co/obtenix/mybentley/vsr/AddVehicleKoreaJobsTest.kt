/*
 * Job 45 from the app's start: with South Korea chosen in the country selector, the add-vehicle
 * page of the dashboard's pager shows the information card instead of the web flow, and its button
 * opens the contact details for adding a car (support contacts).
 */
package uk.co.obtenix.mybentley.vsr

import android.widget.EditText
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.login.LoginManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AddVehicleKoreaJobsTest {

    /** DemoApp.signIn with South Korea picked in the country selector first. */
    private fun signInInKorea(): DemoApp {
        val app = DemoApp().start()
        app.waitFor("United States")
        app.settle(1) // the app refuses screen changes within 700 ms of the last
        app.tap("United States")
        // the country list is searched by name
        assertTrue(app.settleUntil { app.views().filterIsInstance<EditText>().firstOrNull()?.setText("Korea") != null })
        app.tap("South Korea")
        app.settleUntil { app.click("COUNTRY SELECTOR CONFIRM") }
        app.settleUntil { app.click("Login demo mode button") }
        app.settleUntil {
            app.click("Privacy consent accept text")
            LoginManager.currentUserAccount != null && app.shows("Continental GT")
        }
        app.waitFor("Continental GT")
        return app
    }

    @Test
    fun koreanAddVehicleCardOpensTheContacts() {
        val app = signInInKorea()
        // The add-vehicle page comes after the last of the demo vehicles.
        assertTrue(app.settleUntil(60) {
            app.click("Add vehicle information button") || (app.click("Vehicle dashboard next vehicle") && false)
        })
        app.waitFor("Contact details summary")
        app.waitFor("Contact details optional")
    }
}
