/*
 * Tests of the bentleyui design system rendered in an activity: the theme hands out its colour
 * set, a button reacts to a tap only when enabled, and a banner stack shows its banners and
 * closes an auto-dismissing one.
 */
package de.ixmevex.bentleyui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.bentleyui.components.Banner
import de.ixmevex.bentleyui.components.BentleyButton
import de.ixmevex.bentleyui.components.NotificationBannerStack
import de.ixmevex.bentleyui.components.NotificationBannerStackState
import de.ixmevex.bentleyui.theme.BaseTheme
import de.ixmevex.bentleyui.theme.BentleyDarkColors
import de.ixmevex.bentleyui.theme.BentleySemanticColors
import de.ixmevex.bentleyui.theme.BentleyTheme
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BentleyUiTest {
    /**
     * Each call builds a fresh activity, composes the content inside the dark BaseTheme, and then
     * advances the main looper by 100 ms so composition and layout have run. It returns the decor
     * view so that taps go through the whole window.
     */
    private fun show(content: @Composable () -> Unit): View {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { BaseTheme(darkTheme = true) { content() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity.window.decorView
    }

    /**
     * Sends a down and an up at the same centre point 50 ms apart, which reads as a click rather
     * than a long press. It then idles the looper so click callbacks have run before the test
     * asserts.
     */
    private fun tapCenter(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun baseThemeProvidesTheDarkColourSet() {
        // Written during composition; it stays null if the content is never composed.
        var colors: BentleySemanticColors? = null
        show { colors = BentleyTheme.colors }
        // assertSame checks that the theme hands out the very BentleyDarkColors object, not just
        // an equal one.
        assertSame(BentleyDarkColors, colors)
    }

    @Test
    fun buttonClicksOnlyWhenEnabled() {
        var clicks = 0
        // Both buttons fill the window, so the centre tap lands on each of them; only the enabled
        // one may count, which gives a total of 1.
        tapCenter(show { BentleyButton(onClick = { clicks++ }, text = "Go", modifier = Modifier.fillMaxSize()) })
        tapCenter(show { BentleyButton(onClick = { clicks++ }, text = "Go", modifier = Modifier.fillMaxSize(), enabled = false) })
        assertEquals(1, clicks)
    }

    @Test
    fun bannerStackClosesAnAutoDismissingBanner() {
        // The state is made outside composition so the test can add banners before showing the
        // stack and read what is left afterwards.
        val state = NotificationBannerStackState()
        var dismissed = false
        state.addBanner(Banner.Information(title = "Hello", message = "World", onDismiss = { dismissed = true }))
        // This banner has no dismiss callback and is expected to stay.
        state.addBanner(Banner.Error(title = null, message = "Failed"))
        show { NotificationBannerStack(state) }

        // the banner's timers run on the coroutines' own clock, not the looper's
        val end = System.currentTimeMillis() + 6_000
        // Real time is used, up to 6 seconds; the loop ends as soon as the dismiss callback fires.
        while (!dismissed && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(dismissed)
        // Only the error banner is left in state.banners, so the information banner was removed
        // from the state and not just hidden.
        assertEquals(listOf("Failed"), state.banners.map { (it as Banner.Error).message })
    }

    @Test
    fun bannerStackStateIsEmptyFollowsItsBanners() {
        val state = NotificationBannerStackState()
        assertTrue(state.isEmpty)
        val banner = Banner.Error(title = null, message = "Failed")
        state.addBanner(banner)
        assertFalse(state.isEmpty)
        // Removing the same instance that was added empties the state again.
        state.removeBanner(banner)
        assertTrue(state.isEmpty)
    }
}
