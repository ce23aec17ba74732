/*
 * Job 28 from the app's start: the dashboard pager's indicator (two demo vehicles and the
 * add-vehicle page: three dots) lights the shown page's dot, the first on the first page and the
 * last on the last, read from the drawn window.
 */
package uk.co.obtenix.mybentley.dashboard

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uk.co.obtenix.mybentley.DemoApp

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class PagerIndicatorJobsTest {

    /** The colours of the indicator's dots, left to right: the middle pixel of each across the dots' middle row. */
    private fun indicatorDots(app: DemoApp): List<Int> {
        app.measureCompose()
        val pager = app.semanticsNodes()
            .filter { it.config.contains(SemanticsProperties.HorizontalScrollAxisRange) }.minBy { it.boundsInWindow.top }
        // Below the pager: the indicator's 12dp padding, then its 8dp dots.
        val y = (pager.boundsInWindow.bottom + 16 * app.activity.resources.displayMetrics.density).toInt()
        val window = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val row = IntArray(bitmap.width) { bitmap.getPixel(it, y) }
        val dots = mutableListOf<Int>()
        var start = -1
        for (x in 0..row.size) {
            val inDot = x < row.size && row[x] != row[0]
            if (inDot && start < 0) start = x
            if (!inDot && start >= 0) dots += row[(start + x) / 2].also { start = -1 }
        }
        return dots
    }

    @Test
    fun indicatorLightsTheShownPagesDot() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        app.waitFor("Vehicle dashboard next vehicle")
        val first = indicatorDots(app)
        assertEquals(3, first.size)
        assertTrue("first page: $first", first[0] != first[1] && first[1] == first[2])
        app.tap("Vehicle dashboard next vehicle")
        app.settle(1)
        app.tap("Vehicle dashboard next vehicle")
        app.settle(1)
        val last = indicatorDots(app)
        assertEquals(3, last.size)
        assertTrue("last page: $last", last[0] == last[1] && last[1] != last[2])
    }
}
