/*
 * Jobs 113 and 115 from the app's start (demo sign-in, onboarding passed): Firebase Cloud Messaging
 * hands the app's FirebaseMessagingService a push for the demo vehicle. In the background it becomes
 * a system notification whose tap opens the push's screen: the vehicle dashboard (lock, status
 * report, honk and flash), the heating, charging or climate quick start, the charging or climate
 * timers (departure timers), the alert pages (geofencing, speed, valet) or the theft alarm (alarm,
 * vehicle tracking). While the app is open a push becomes an in-app banner instead.
 */
package uk.co.obtenix.mybentley.push

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertFalse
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.ui.AlertsDetailsFragment
import uk.co.obtenix.mybentley.navigation.StandInMapView
import uk.co.obtenix.mybentley.rah.ui.RAHDetailsFragment
import uk.co.obtenix.mybentley.rah.ui.quickstart.RAHQuickstartFragment
import uk.co.obtenix.mybentley.rbc.ui.RBCChargeStateFragment
import uk.co.obtenix.mybentley.rbc.ui.RBCDetailsFragment
import uk.co.obtenix.mybentley.rbc.ui.RBCTimersFragment
import uk.co.obtenix.mybentley.root.RootFragment
import uk.co.obtenix.mybentley.rpc.ui.RPCDetailsFragment
import uk.co.obtenix.mybentley.rpc.ui.quickstart.RPCQuickStartFragment
import uk.co.obtenix.mybentley.rpc.ui.timer.RPCTimersFragment
import uk.co.obtenix.mybentley.theftalarm.ui.TheftAlarmOverviewFragment
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.VehicleDashboardFragment

@RunWith(RobolectricTestRunner::class)
// The Google Maps consent the geofence page asks for creates the navigation tab's map: the
// navigation part's stand-in renderer.
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class PushJobsTest {

    private val application get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val instrumentation get() = ShadowInstrumentation.getInstrumentation()
    private lateinit var app: DemoApp

    private fun notificationShowing(text: String) =
        notifications.singleOrNull { it.extras.getCharSequence("android.text")?.toString() == text }

    /** What the backend sends for the demo vehicle: the push's service, its task and the service's own fields. */
    private fun deliverPush(service: String, task: String, vararg fields: Pair<String, String>) =
        Robolectric.setupService(FirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("demo@fcm.googleapis.com").setMessageId("$service-$task").setData(
                mapOf("service" to service, "vin" to VIN, "task" to task) + fields
            ).build()
        )

    /** The screens pushed over the bottom navigation, newest last. */
    private fun screens(): List<Fragment> = app.fragment<RootFragment>()!!.childFragmentManager.fragments

    /**
     * With the app in the background, a push is delivered: the notification showing [text] is
     * posted, and its tap starts the app's activity with the notification's intent.
     */
    private fun tapNotificationOf(text: String, deliver: () -> Unit) {
        app.settle(1) // the presenter drops a screen change within 700 ms of the previous one
        instrumentation.callActivityOnPause(app.activity)
        instrumentation.callActivityOnStop(app.activity)
        deliver()
        assertTrue("notifications: ${notifications.map { it.extras }}", app.settleUntil { notificationShowing(text) != null })

        shadowOf(application).clearNextStartedActivities()
        notificationShowing(text)!!.contentIntent.send()
        val intent = shadowOf(application).nextStartedActivity
        instrumentation.callActivityOnRestart(app.activity)
        instrumentation.callActivityOnStart(app.activity)
        instrumentation.callActivityOnNewIntent(app.activity, intent)
        // The platform's resume (Activity.performResume) runs onResume and resumes the activity's
        // fragments too; Instrumentation.callActivityOnResume runs only onResume.
        ReflectionHelpers.callInstanceMethod<Unit>(
            Activity::class.java, app.activity, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "notification"),
        )
    }

    /** The tap pushed a new [T] screen whose page [P] shows. */
    private inline fun <reified T : Fragment, reified P : Fragment> opens(before: List<Fragment>) {
        assertTrue("screens: ${screens()}", app.settleUntil {
            val top = screens().lastOrNull()
            top is T && top !in before && app.find(top.childFragmentManager) { it is P && it.isVisible } != null
        })
    }

    private fun signIn() {
        app = DemoApp().signIn().passOnboarding(acceptMaps = false)
    }

    @Test
    fun lockStatusAndHonkPushesOpenTheVehicleDashboard() {
        signIn()
        val dashboard = app.fragment<VehicleDashboardFragment>()!!
        for ((text, push) in listOf<Pair<String, () -> Unit>>(
            "Rlu banner lock success title" to { deliverPush("rlu_v1", "lock_unlock_finished", "actionType" to "lock", "actionState" to "request_successful") },
            "Vsr push data nok message" to { deliverPush("statusreport_v1", "vehicle_data_nok") },
            "Rhf push started message" to { deliverPush("rhonk_v1", "started") },
        )) {
            app.tapId(R.id.profile)
            assertTrue(app.settleUntil { !dashboard.isVisible })
            tapNotificationOf(text, push)
            assertTrue(text, app.settleUntil { dashboard.isVisible })
            app.waitFor("Vehicle dashboard vehicle details")
        }
    }

    @Test
    fun heatingChargingAndClimatePushesOpenTheirQuickStart() {
        signIn()
        var before = screens()
        tapNotificationOf("Rah push qstart ok") { deliverPush("rheating_v1", "qstart_ok") }
        opens<RAHDetailsFragment, RAHQuickstartFragment>(before)
        app.waitFor("Heat now")

        before = screens()
        tapNotificationOf("Rbc push succeeded") { deliverPush("rbatterycharge_v1", "succeeded") }
        opens<RBCDetailsFragment, RBCChargeStateFragment>(before)

        before = screens()
        tapNotificationOf("Rpc push succeeded text") { deliverPush("rclima_v1", "succeeded") }
        opens<RPCDetailsFragment, RPCQuickStartFragment>(before)
        // Its tool bar's back closes it.
        val back = app.views().last { it.id == R.id.tool_bar_menu_button } as ImageButton
        assertTrue("no back icon", back.drawable != null)
        app.settle(1) // the presenter drops a screen change within 700 ms of the previous one
        app.tapAt(back)
        assertTrue("screens: ${screens()}", app.settleUntil { screens().none { it is RPCDetailsFragment } })
    }

    @Test
    fun departureTimerPushesOpenTheChargingOrClimateTimers() {
        signIn()
        var before = screens()
        tapNotificationOf("Rdt push charging finished expanded message") { deliverPush("timerprogramming_v1", "charging_finished") }
        opens<RBCDetailsFragment, RBCTimersFragment>(before)

        before = screens()
        tapNotificationOf("Rdt push climatisation finished expanded message") { deliverPush("timerprogramming_v1", "climatisation_finished") }
        opens<RPCDetailsFragment, RPCTimersFragment>(before)
        app.waitFor("RPC TIMERS SYNC")
    }

    @Test
    fun alertPushesOpenTheirAlertPages() {
        signIn()
        // A zone or speed event names the alert that went off and when.
        val event = arrayOf("definitionId" to "1", "occurrenceTime" to "1765872000000")
        // Each page shows the car's alert of its kind: the geofence "Home", the speed alert "City",
        // the valet alert's 500 m circle and 50 km/h. Each tap pushes a new alerts screen over the
        // earlier ones, and the new one turns to the page.
        for ((text, push, page) in listOf<Triple<String, () -> Unit, String>>(
            Triple("Geofencing enters red zone message", { deliverPush("geofence_v1", "vehicle_enters_red_zone", *event) }, "Home"),
            Triple("String res w9", { deliverPush("speedalert_v1", "vehicle_start_speed_exeed", *event) }, "City"),
            Triple("Kb", { deliverPush("valetalert_v1", "vehicle_exits_green_zone", *event) }, "547 Unit yard, 31 Unit mi per h"),
        )) {
            assertFalse(page, screens().any { it is AlertsDetailsFragment && page in textsOf(it) })
            tapNotificationOf(text, push)
            assertTrue("$page; screens: ${screens()}", app.settleUntil {
                app.measureCompose() // the pager's scroll to the page asks only for a redraw
                app.click("z8") // the geofence page first asks for the Google Maps consent declined in the onboarding
                screens().last().let { it is AlertsDetailsFragment && page in textsOf(it) }
            })
        }
    }

    /** The texts [screen] shows (the pages of a pager only once scrolled to). */
    private fun textsOf(screen: Fragment): List<String> {
        fun views(view: View): List<View> =
            if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)
        return views(screen.requireView()).flatMap { view ->
            when (view) {
                is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                    .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
                is TextView -> listOf(view.text.toString())
                else -> emptyList()
            }
        }
    }

    @Test
    fun theftAlarmPushOpensTheTheftAlarm() {
        signIn()
        val before = screens()
        tapNotificationOf(THEFT_ALARM_MESSAGE) { deliverTheftAlarmPush() }
        assertTrue("screens: ${screens()}", app.settleUntil { screens().last().let { it is TheftAlarmOverviewFragment && it !in before } })
        app.waitFor("THEFT ALARM")
        app.waitFor("ALERT LIST HEADER")

    }

    @Test
    fun vehicleTrackingPushOpensTheTheftAlarm() {
        signIn()
        val before = screens()
        tapNotificationOf("Vts push state theft Continental GT") { deliverPush("vts_v1", "state_changed", "systemState" to "THEFT") }
        assertTrue("screens: ${screens()}", app.settleUntil { screens().last().let { it is TheftAlarmOverviewFragment && it !in before } })
        app.waitFor("THEFT ALARM")
    }

    /** What the backend sends when the demo vehicle's interior alarm goes off. */
    private fun deliverTheftAlarmPush() = deliverPush("dwap", "v_dt", "reason" to "INTERIOR")

    @Test
    fun aPushWhileTheAppIsOpenShowsABannerInsteadOfANotification() {
        app = DemoApp().signIn()
        deliverTheftAlarmPush()
        app.waitFor(THEFT_ALARM_MESSAGE)
        assertNull(notificationShowing(THEFT_ALARM_MESSAGE))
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
        const val VIN = "UltimateBentayga0"
        const val THEFT_ALARM_MESSAGE = "Dwa push message with name Continental GT Dwa alarm reason interior"
    }
}
