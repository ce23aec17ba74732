/*
 * Job 27 from the app's start: What's new follows the onboarding (demo sign-in, onboarding
 * answered) once per app version. Each page's button, tapped where a finger would, leads to the
 * next page; the last page's closes the pager and records the version seen, so the next start
 * shows it no more. The onboarding's consents, accepted, are asked no more on the next start, which
 * shows the dashboard; after an app update the analytics consent is asked again, then What's new,
 * which system back closes as its close icon does: the background-connection hint follows.
 */
package uk.co.obtenix.mybentley.whatsnew

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.navigation.StandInMapView
import uk.co.obtenix.mybentley.whatsnew.ui.WhatsNewFragment
import uk.co.obtenix.mybentley.whatsnew.ui.viewmodel.WhatsNewViewModel

@RunWith(RobolectricTestRunner::class)
// Consent to Google Maps creates the navigation tab's map: the navigation part's stand-in renderer.
@Config(qualifiers = "w411dp-h891dp", shadows = [StandInMapView::class], instrumentedPackages = ["com.google.android.gms.maps"])
class WhatsNewJobsTest {

    @Test
    fun whatsNewFollowsTheOnboardingOnceAndItsPagesLeadToTheClose() {
        val app = DemoApp().signIn().passOnboarding(closeWhatsNew = false, acceptAnalytics = true)
        app.waitFor("Whats new item 1 title")
        val pager = app.views().single { it.id == R.id.vc } as ViewPager2
        for (page in 1..6) {
            assertTrue("page ${pager.currentItem + 1}", app.settleUntil { pager.currentItem == page - 1 && pager.scrollState == ViewPager2.SCROLL_STATE_IDLE })
            val item = (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(page - 1)!!
            assertEquals("Whats new item $page title", item.findViewById<TextView>(R.id.text_title)!!.text.toString())
            val button = item.findViewById<TextView>(R.id.action_button)!!
            assertEquals(if (page == 1) "Whats new button first" else if (page < 6) "Whats new button next" else "Whats new button close", button.text.toString())
            app.tapAt(button)
        }
        assertTrue(app.settleUntil { app.fragment<WhatsNewFragment>() == null })
        assertEquals(WhatsNewViewModel().versionName, Preferences.whatsNewAppVersion.value)

        val again = DemoApp().signIn()
        again.settle(3)
        assertFalse(again.texts().toString(), again.shows("Analytics consent toolbar title"))
        assertTrue(again.fragment<WhatsNewFragment>() == null)
        Preferences.lastRequestedAppVersion.value = "5.18.0" // the version of the consent, before an update
        Preferences.whatsNewAppVersion.value = "5.18.0" // What's new comes again with the update
        Preferences.rhmiBackgroundConnectionHintShown.value = false // as does the hint, here
        val update = DemoApp().signIn()
        update.waitFor("Analytics consent toolbar title")
        update.tap("Analytics consent decline button title")
        update.waitFor("Whats new item 1 title")
        update.systemBack()
        // The hint comes beside the first start's, which still shows in that start's window.
        assertTrue(update.settleUntil { update.texts().count { it == "Rhmi background connection hint title" } > 1 })
        val next = DemoApp().signIn()
        next.settle(3)
        assertTrue(next.fragment<WhatsNewFragment>() == null)
    }
}
