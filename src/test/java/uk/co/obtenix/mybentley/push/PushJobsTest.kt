/*
 * Jobs 113 and 115 from the app's start (demo sign-in): Firebase Cloud Messaging hands the app's
 * FirebaseMessagingService a theft-alarm push for the demo vehicle. In the background it becomes a
 * system notification whose tap opens the vehicle's theft alarm; while the app is open it becomes
 * an in-app banner instead.
 */
package uk.co.obtenix.mybentley.push

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.Lifecycle
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PushJobsTest {

    private val application get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val instrumentation get() = ShadowInstrumentation.getInstrumentation()
    private lateinit var app: DemoApp

    private fun theftAlarmNotification() =
        notifications.singleOrNull { it.extras.getCharSequence("android.text")?.toString() == THEFT_ALARM_MESSAGE }

    /** What the backend sends when the demo vehicle's interior alarm goes off. */
    private fun deliverTheftAlarmPush() = Robolectric.setupService(FirebaseMessagingService::class.java).onMessageReceived(
        RemoteMessage.Builder("demo@fcm.googleapis.com").setMessageId("theft-alarm-1").setData(
            mapOf("service" to "dwap", "vin" to "SCBDEMO0000000001", "task" to "v_dt", "reason" to "INTERIOR")
        ).build()
    )

    @Test
    fun aPushInTheBackgroundPostsANotificationWhoseTapOpensTheTheftAlarm() {
        app = DemoApp().signIn()
        instrumentation.callActivityOnPause(app.activity)
        instrumentation.callActivityOnStop(app.activity)

        deliverTheftAlarmPush()
        assertTrue("notifications: ${notifications.map { it.extras }}", app.settleUntil(5) { theftAlarmNotification() != null })
        val notification = theftAlarmNotification()!!

        // The tap starts the app's activity with the notification's intent.
        notification.contentIntent.send()
        val intent = shadowOf(application).nextStartedActivity
        instrumentation.callActivityOnRestart(app.activity)
        instrumentation.callActivityOnStart(app.activity)
        instrumentation.callActivityOnNewIntent(app.activity, intent)
        instrumentation.callActivityOnResume(app.activity)
        app.waitFor("THEFT ALARM")
        app.waitFor("ALERT LIST HEADER")
    }

    @Test
    fun aPushWhileTheAppIsOpenShowsABannerInsteadOfANotification() {
        app = DemoApp().signIn()
        deliverTheftAlarmPush()
        app.waitFor(THEFT_ALARM_MESSAGE)
        assertNull(theftAlarmNotification())
    }

    /** The activity goes, as it does when the app is closed, so no later test finds its banner presenter resumed. */
    @After
    fun closeTheApp() {
        if (!::app.isInitialized) return
        val state = app.activity.lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(app.activity)
        if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(app.activity)
        instrumentation.callActivityOnDestroy(app.activity)
        app.settle(1)
    }

    private companion object {
        const val THEFT_ALARM_MESSAGE = "Dwa push message with name Continental GT Dwa alarm reason interior"
    }
}
