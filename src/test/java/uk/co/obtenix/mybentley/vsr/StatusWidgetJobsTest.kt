/*
 * Jobs 117 and 118: the vehicle-status home-screen widget in its three sizes, placed through
 * Robolectric's AppWidgetManager after a demo sign-in. A new widget has no vehicle yet; its
 * configuration screen (the vehicle picker) lists the demo car, and picking it makes the widget
 * show the car's name, lock state and range (the medium and large sizes also the fill level). The
 * widgets follow the car's status: once the car is locked in the app they say locked.
 */
package uk.co.obtenix.mybentley.vsr

import android.appwidget.AppWidgetManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.widgets.vsr.ui.VSRWidgetLargeProvider
import uk.co.obtenix.mybentley.widgets.vsr.ui.VSRWidgetMediumProvider
import uk.co.obtenix.mybentley.widgets.vsr.ui.VSRWidgetSmallProvider
import uk.co.obtenix.mybentley.widgets.vsr.ui.VSRWidgetVehiclePickerActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StatusWidgetJobsTest {

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun widgetsOfEachSizeShowThePickedVehicle() {
        val app = DemoApp().signIn().passOnboarding(acceptMaps = false)
        val context = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val ids = mapOf(
            "small" to widgets.createWidget(VSRWidgetSmallProvider::class.java, R.layout.widget_vsr_small),
            "medium" to widgets.createWidget(VSRWidgetMediumProvider::class.java, R.layout.widget_vsr_medium),
            "large" to widgets.createWidget(VSRWidgetLargeProvider::class.java, R.layout.widget_vsr_large),
        )
        ids.values.forEach { assertTrue(texts(widgets.getViewFor(it)).toString(), "Widget vsr not available" in texts(widgets.getViewFor(it))) }

        ids.forEach { (size, id) ->
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            val picker = Robolectric.buildActivity(VSRWidgetVehiclePickerActivity::class.java, intent).setup().get()
            app.tap("CONTINENTAL GT")
            assertTrue(app.settleUntil(10) { picker.isFinishing })
            assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
            val shown = texts(widgets.getViewFor(id))
            listOf("Continental GT", "Lock state unlocked", "256").forEach { assertTrue("$size: $it not in $shown", shown.any { t -> t.startsWith(it) }) }
            if (size != "small") assertTrue("$size: $shown", "Widget vsr level 62" in shown)
        }

        app.tapDescribed("Rlu lock button description")
        app.waitFor("Rlu lock spin message")
        app.typeInField("1234")
        app.waitFor("Lock state locked", 60)
        ids.forEach { (size, id) -> assertTrue("$size: ${texts(widgets.getViewFor(id))}", app.settleUntil(10) { "Lock state locked" in texts(widgets.getViewFor(id)) }) }
    }
}
