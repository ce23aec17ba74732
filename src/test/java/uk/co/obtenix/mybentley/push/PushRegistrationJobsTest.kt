/*
 * Job 114 from the app's start (demo sign-in): the device's push token is registered with both
 * push backends (MBB and ODP) of the demo backend. Firebase Cloud Messaging, which hands the app
 * its token, is not here: the test hands the token to the app's registration as FCM's answer does.
 */
package uk.co.obtenix.mybentley.push

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.data.WiremockService

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PushRegistrationJobsTest {

    private val registrations = listOf("push-registration-mbb", "push-registration-odp")

    private fun registered() =
        WiremockService.getRecordedRequests().orEmpty().filter { it.name in registrations && it.state == "Registered" }.map { it.name }

    @Test
    fun theTokenFromFirebaseIsRegisteredWithBothPushBackends() {
        val app = DemoApp().signIn()
        PushRegistrationManager.setToken("demo-fcm-token")
        assertTrue("registered: ${registered()}", app.settleUntil(10) { registered().size == 2 })
    }

    @After
    fun resetDemoBackend() = DemoApp.resetScenarios(*registrations.toTypedArray())
}
