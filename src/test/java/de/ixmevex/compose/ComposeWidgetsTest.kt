/*
 * Tests of the de.ixmevex.compose design system rendered in an activity: the theme's colours and
 * type, and the widgets reacting to taps (button, switch, number picker, tab row with its pager)
 * a banner stack replacing a banner of the same group and closing a feedback banner, and links
 * built into text.
 */
package de.ixmevex.compose

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.compose.theme.AppTheme
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import androidx.compose.ui.text.LinkAnnotation
import de.ixmevex.compose.widgets.Banner
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.BentleyTabNavigation
import de.ixmevex.compose.widgets.Link
import de.ixmevex.compose.widgets.buildAnnotatedStringWithLinks
import de.ixmevex.compose.widgets.NotificationBannerStack
import de.ixmevex.compose.widgets.NotificationBannerStackState
import de.ixmevex.compose.widgets.PagerItems
import de.ixmevex.compose.widgets.Picker
import de.ixmevex.compose.widgets.Tab
import de.ixmevex.compose.widgets.TabItems
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeWidgetsTest {
    /**
     * Like the helper in the other UI test, but it returns the content view, so tap coordinates
     * are measured from the composed content rather than the window decor; the !! fails at once if
     * that view is missing.
     */
    private fun show(darkTheme: Boolean = false, content: @Composable () -> Unit): View {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppTheme(darkTheme = darkTheme) { content() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity.findViewById<View>(android.R.id.content)!!
    }

    /**
     * Taps the centre unless coordinates are given. It then idles for 500 ms so that clicks and
     * short animations have settled.
     */
    private fun tap(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun themeGivesReadableColoursAndItsType() {
        // Each pass shows a new activity, first in the light theme and then in the dark one.
        for (dark in listOf(false, true)) {
            var text = Color.Unspecified
            var background = Color.Unspecified
            var typeColor = Color.Unspecified
            show(dark) {
                text = BentleyTheme.colors.textPrimary
                background = BentleyTheme.colors.background
                typeColor = BentleyTypography.content.textStyle.color
            }
            // In both themes the primary text colour must differ from the background, and the
            // content text style must use that same text colour.
            assertNotEquals(background, text)
            assertEquals(text, typeColor)
        }
    }

    @Test
    fun buttonAndSwitchReactToTaps() {
        var clicks = 0
        tap(show { BentleyButton(onClick = { clicks++ }, text = "Go", modifier = Modifier.fillMaxSize()) })
        tap(show { BentleyButton(onClick = { clicks++ }, text = "Go", modifier = Modifier.fillMaxSize(), enabled = false) })
        var checked: Boolean? = null
        // The switch starts unchecked, so a tap must report true.
        tap(show { BentleySwitch(checked = false, modifier = Modifier.fillMaxSize(), onCheckedChange = { checked = it }) })
        assertEquals(1, clicks)
        assertEquals(true, checked)
    }

    @Test
    fun pickerTakesTheTappedValue() {
        var picked: Int? = null
        // Starts at 5 within 0..10.
        val view = show { Picker(range = 0..10, value = 5, onValueChange = { picked = it }) }
        val density = view.resources.displayMetrics.density
        // rows are 40 dp high and the selected value sits in the middle one; the next row is below
        tap(view, x = 20 * density, y = 100 * density)
        assertEquals(6, picked)
    }

    @Test
    fun tappingATabTurnsThePager() {
        var pager: PagerState? = null
        val tabs = TabItems(listOf(Tab("first", "First"), Tab("second", "Second")))
        val view = show {
            // The pager state is created inside composition and captured so the test can read
            // currentPage; its count of 2 matches the two tabs.
            pager = rememberPagerState(pageCount = { 2 })
            BentleyTabNavigation(tabItems = tabs, pagerItems = PagerItems(tabs.items), pagerState = pager) { }
        }
        // Three quarters of the width and 24 dp from the top aims at the second of the two tabs.
        tap(view, x = view.width * 0.75f, y = 24 * view.resources.displayMetrics.density)
        assertEquals(1, pager?.currentPage)
    }

    @Test
    fun placeholdersTakeTheLinksInOrder() {
        var opened = ""
        // The two placeholders are filled by the two links, in list order.
        val text = buildAnnotatedStringWithLinks(
            "Read # and #.",
            listOf(Link("terms", linkInteractionListener = { opened = "terms" }), Link("privacy", linkUrl = "https://example.org")),
            placeholder = "#",
        )
        val links = text.getLinkAnnotations(0, text.length)
        assertEquals("Read terms and privacy.", text.text)
        // "Read " is 5 characters, so "terms" spans 5 to 10; "Read terms and " is 15 characters,
        // so "privacy" spans 15 to 22.
        assertEquals(listOf(5 to 10, 15 to 22), links.map { it.start to it.end })
        (links[0].item as LinkAnnotation.Clickable).linkInteractionListener?.onClick(links[0].item)
        assertEquals("terms", opened)
    }

    @Test
    fun bannerStackReplacesByGroupAndClosesFeedback() {
        val state = NotificationBannerStackState()
        var dismissed = false
        state.addBanner(Banner.Error(title = "Old", message = "old", group = BannerGroup.VSR))
        state.addBanner(Banner.Information(title = "New", message = "new", group = BannerGroup.VSR))
        state.addBanner(Banner.Feedback(title = "Saved", onDismissed = { dismissed = true }))
        // The second VSR banner takes the place of the first, and the feedback banner is added,
        // which leaves 2.
        assertEquals(2, state.banners.size)
        show { NotificationBannerStack(state) }

        // the banner's timers run on the coroutines' own clock, not the looper's
        val end = System.currentTimeMillis() + 6_000
        while (!dismissed && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(dismissed)
        // Only "new" is left: the error was replaced by group, and the feedback banner closed
        // itself.
        assertEquals(listOf("new"), state.banners.map { (it as Banner.Information).message })
    }
}
