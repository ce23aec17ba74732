/*
 * Job 119, the developer menu, from the app's start: after the demo sign-in a long press opens
 * the menu (AppActivity's gesture detector calls the root fragment's gem listener); the press is the
 * menu's alone, so one on a dashboard tile's button (the lock) does not press it too. The menu's Wiremock
 * scenarios row lists the demo backend's scenarios, and picking a state in a scenario's dialog
 * moves that scenario of the in-process mock; the platform's back closes the scenarios, then the menu.
 */
package uk.co.obtenix.mybentley.settings

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.navigation.StandInMapView
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.gem.testing.scenarios.GemWiremockScenarioFragment

@RunWith(RobolectricTestRunner::class)
// Onboarding may grant location and Google Maps consent, which creates the navigation tab's map:
// the navigation part's stand-in renderer.
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class GemJobsTest {

    @Test
    fun aLongPressOpensTheDeveloperMenuWhoseScenarioScreenMovesAMockScenario() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        app.waitFor("Lock state unlocked")
        // A finger held on the lock tile's lock button past the long-press time, then lifted.
        app.measureCompose()
        val lock = app.views().first { it.contentDescription?.toString() == "Rlu lock button description" }
        val location = IntArray(2).also { lock.getLocationInWindow(it) }
        val x = location[0] + lock.width / 2f
        val y = location[1] + lock.height / 2f
        val down = SystemClock.uptimeMillis()
        app.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        app.settle(2)
        app.activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        app.waitFor("Developer menu")
        app.settle(1)
        assertFalse("the lock opened too: ${app.texts()}", app.shows("Rlu lock spin message"))

        app.tap("Wiremock scenarios")
        // The scenarios fill more than the screen: the list is scrolled until the one to move shows.
        assertTrue(app.settleUntil {
            app.shows("pu-nomination") || false.also {
                app.fragment<GemWiremockScenarioFragment>()?.view?.findViewById<RecyclerView>(R.id.wiremock_scenarios_recycler_view)?.scrollBy(0, 300)
            }
        })
        app.tap("pu-nomination")
        val states = app.views().filterIsInstance<ListView>().single()
        val assigned = (0 until states.count).single { states.getItemAtPosition(it) == "assigned" }
        states.performItemClick(states.getChildAt(assigned), assigned, assigned.toLong())

        assertTrue(app.settleUntil(5) { WiremockService.getRecordedRequests()?.single { it.name == "pu-nomination" }?.state == "assigned" })
        app.waitFor("assigned")

        // The platform's back closes the page on top: the scenarios, then the menu.
        app.systemBack()
        assertTrue(app.texts().toString(), app.settleUntil(5) { !app.shows("pu-nomination") && app.shows("Wiremock scenarios") })
        app.systemBack()
        assertTrue(app.texts().toString(), app.settleUntil(5) { !app.shows("Developer menu") })
    }
}
