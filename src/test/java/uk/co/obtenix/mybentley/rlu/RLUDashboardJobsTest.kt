/*
 * The lock card of the demo car's dashboard (jobs 48 and 50 start there): it shows the car's lock
 * state while remote lock/unlock is enabled, and binding its deactivation notice to the reason
 * (none while enabled) throws nothing on the main thread, where a device would end the app.
 */
package uk.co.obtenix.mybentley.rlu

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RLUDashboardJobsTest {

    @Test
    fun lockCardShowsWithoutAnUncaughtError() {
        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, error -> uncaught += error }
        try {
            val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
            app.waitFor("Lock state unlocked")
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<String>(), uncaught.map { it.toString() })
    }
}
