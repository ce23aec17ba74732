/*
 * Jobs 56-58, trip statistics of the demo car (trips of the demo backend's rts-trips scenario): the
 * RTS tile opens the trip list and the per-metric diagram (its axis rising with the bars, each label
 * at its grid line), a swiped trip is deleted on the backend
 * and the list then holds the others, and the toolbar's share icon writes the trips to a CSV file (a
 * column per metric the car has, each value in its heading's unit) and shares it.
 */
package uk.co.obtenix.mybentley.remote

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.rts.ui.RTSListFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripStatisticsJobsTest {

    @After
    fun tearDown() = DemoApp.resetScenarios("rts-trips")

    @Test
    fun tripListShowsTheTripsTheDiagramTheMetricAndASwipeDeletesATrip() {
        val app = openRemoteTab()
        app.tap("Rts title")
        // Newest first: the three demo trips with their fuel consumption.
        listOf("16.12.2026, 7:05 AM", "15.12.2026, 5:40 PM", "14.12.2026, 8:12 AM").forEach { app.waitFor(it) }
        app.tap("Diagram")
        app.waitFor("Rts metric driven mileage")
        // The Y axis rises with the bars: read from the top, its labels fall to 0.
        val axis = app.views().first { it.id == R.id.graph_labels_y } as ViewGroup
        val labels = { axis.children.sortedBy { it.y }.map { (it as TextView).text.toString().toInt() }.toList() }
        assertTrue("labels from the top: ${labels()}", app.settleUntil { labels().size > 1 && labels() == labels().sortedDescending() })
        // Each label stands beside its grid line, 0 at the axis: the grid's drawn lines, read from the bottom up.
        val grid = app.views().first { it.id == R.id.graph_grid }
        val offsets = {
            val lines = Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888).also { grid.draw(Canvas(it)) }
            val drawn = { y: Int -> y < lines.height && Color.alpha(lines.getPixel(lines.width / 2, y)) > 0 }
            val lineYs = (lines.height - 1 downTo 0).filter { drawn(it) && !drawn(it + 1) }.map { it + IntArray(2).also(grid::getLocationInWindow)[1] }
            axis.children.sortedBy { (it as TextView).text.toString().toInt() }.mapIndexed { k, label ->
                IntArray(2).also(label::getLocationInWindow)[1] + label.height / 2 - lineYs.getOrElse(k) { -1000 } }.toList()
        }
        assertTrue("labels' centres off their grid lines (px, + below): ${offsets()}", app.settleUntil(5) { offsets().all { abs(it) <= 3 } })

        // Swiping the middle trip to the left deletes it on the backend; the screen closes with a
        // notice, and the list opened again holds the other two trips.
        val list = app.fragment<RTSListFragment>()!!.view!!.findViewById<RecyclerView>(R.id.rts_secondary_list)!!
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        app.waitFor("Rts trip deleted")
        app.waitFor("- Wed, 16.12.2026 7:05 AM")
        app.settle(1)
        app.tap("Rts title")
        listOf("16.12.2026, 7:05 AM", "14.12.2026, 8:12 AM").forEach { app.waitFor(it) }
        assertFalse("deleted trip still listed", app.shows("15.12.2026, 5:40 PM"))
    }

    @Test
    fun shareIconExportsTheTripsAsCsvAndSharesTheFile() {
        val app = openRemoteTab()
        app.tap("Rts title")
        app.waitFor("16.12.2026, 7:05 AM")
        app.tapId(R.id.tool_bar_back_button)
        app.settle(1)

        val file = File(File(RuntimeEnvironment.getApplication().cacheDir, "cache"), "trips.csv")
        val lines = file.readLines().filter { it.isNotBlank() }
        assertEquals("header and one row per trip: $lines", 4, lines.size)
        // Each value stands under its heading: every row has the header's columns.
        lines.forEach { assertEquals("columns: $lines", lines[0].split(",").size, it.split(",").size) }
        // The newest trip's 1 km stands in its heading's miles, not in yards.
        val column = lines[0].split(",").indexOf("Rts export driven mileage Unit mile")
        assertEquals("driven mileage of the 1 km trip: $lines", "1", lines.single { "16.12.2026" in it }.split(",")[column])
        val started = shadowOf(app.activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started?.action)
    }
}
