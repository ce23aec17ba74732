/*
 * Jobs 7 and 99 from the app's start (demo sign-in): the launcher's call shortcut starts the app's
 * activity anew with the shortcut's intent, which opens the contact details over the Profile tab's
 * General page and dials the MyBentley contact (the demo vehicle UltimateBentayga0 is not held
 * back by the demo mode). A class of its own: the app's event queue is shared by the JVM, and the
 * screens of an earlier test's activity would take the shortcut's navigation.
 */
package uk.co.obtenix.mybentley.profile

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.util.createShortcutIntent

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CallShortcutJobsTest {

    @Test
    fun callShortcutOpensTheContactDetailsAndDialsTheMyBentleyContact() {
        val app = DemoApp().signIn()
        // The shortcut clears the app's task and starts its activity with the shortcut's intent.
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        instrumentation.callActivityOnPause(app.activity)
        instrumentation.callActivityOnStop(app.activity)
        instrumentation.callActivityOnDestroy(app.activity)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        app.activity = Robolectric.buildActivity(MainActivity::class.java, createShortcutIntent("KEY_EXTRA_OPEN_CONTACT")).setup().get()

        app.waitFor("Contact my bentley title")
        var intent: Intent? = null
        assertTrue("nothing dialled", app.settleUntil {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        })
        assertEquals(Intent.ACTION_DIAL, intent!!.action)
        assertEquals("tel:+44 20 7946 0000", intent.data.toString())
    }
}
