/*
 * Job 116 from the app's start: the phone-provided in-car apps (switched on by default) stay off
 * for the demo account, a restricted user. The car's Wi-Fi and head unit are not here, so the
 * in-car service is started as the in-car manager starts it on the car's network: it runs with the
 * app's foreground-service notification, whose Stop action stops the in-car apps. The Stop
 * action's receiver takes only the app's own broadcasts.
 */
package uk.co.obtenix.mybentley.settings

import android.app.Notification
import android.content.Intent
import androidx.core.content.ContextCompat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import technology.cariad.cat.rhmi.appkit.RhmiAppsManager
import technology.cariad.cat.rhmi.service.RhmiService
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.rhmi.RHMIAppManager
import uk.co.obtenix.mybentley.rhmi.RHMINotificationHelper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class InCarAppsJobsTest {

    @Test
    fun inCarAppsRunWithTheAppsForegroundNotificationWhoseStopStopsThem() {
        val app = DemoApp().signIn()
        // The demo account is a restricted user: the app keeps the in-car apps off for it.
        assertTrue(Preferences.rhmiServicesEnabled.value)
        assertFalse(RHMIAppManager.isRhmiEnabled())

        val service = Robolectric.buildService(RhmiService::class.java, Intent().putExtra("carWifiType", "WIFI")).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Rhmi foreground service channel name", notification.extras.getString(Notification.EXTRA_TITLE))
        val stop = notification.actions.single()
        assertEquals("Rhmi foreground service stop", stop.title.toString())

        stop.actionIntent.send()
        assertTrue(app.settleUntil(10) { Preferences.rhmiTemporarilyStoppedByUser.value && !runBlocking { RhmiAppsManager.isEnabled() } })
        service.onDestroy()
    }

    @Test
    fun theStopActionsReceiverIsNotExportedToOtherApps() {
        RHMINotificationHelper.createForegroundNotification()
        val stopReceivers = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .filter { it.intentFilter.hasAction("uk.co.obtenix.mybentley.rhmi.stop_background") }
        assertTrue(stopReceivers.isNotEmpty())
        assertTrue(stopReceivers.all { (it.flags and ContextCompat.RECEIVER_EXPORTED) == 0 && (it.flags and ContextCompat.RECEIVER_NOT_EXPORTED) != 0 })
    }
}
