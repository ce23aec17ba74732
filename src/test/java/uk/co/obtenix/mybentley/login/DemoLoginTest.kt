/*
 * Job 18 (try the app in demo mode) from the app's start: the launcher starts MainActivity, the
 * country selector is confirmed, "Demo" is tapped (privacy consent accepted if it shows), and the
 * demo login against the bundled WireMock data has to reach the logged-in screen with the demo
 * vehicles of __files/bentleyconnector/vehicles.json.
 */
package uk.co.obtenix.mybentley.login

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DemoLoginTest {

    @Test
    fun demoButtonLogsInWithTheDemoVehicles() {
        // signIn() waits for the dashboard to show the first demo vehicle's name.
        DemoApp().signIn()
        assertNotNull(LoginManager.currentUserAccount)
    }
}
