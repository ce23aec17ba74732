/*
 * Tests that the view binders keep a view in step with its bindables, and that observeAsState
 * brings a bindable's changes into Compose.
 */
package de.ixmevex.viewbinders

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.State
import de.ixmevex.bindables.mutableBindableOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewBindersTest {
    @Test
    fun bindersKeepTextVisibilityAndEnabledInStep() {
        // The activity is the lifecycle owner for the binders; setup() takes it through to
        // resumed, so the binders are active at once.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = TextView(activity)
        val text = mutableBindableOf<CharSequence?>("one")
        val shown = mutableBindableOf(true)
        val off = mutableBindableOf(false)
        view.bindText(activity, text)
        view.bindVisibility(activity, shown)
        // Inverted: a true value turns the view off.
        view.bindEnabledInverted(activity, off)

        // The view changes without idling the looper, so the binders apply each change at once.
        text.value = "two"
        shown.value = false
        off.value = true

        assertEquals("two", view.text.toString())
        // false hides the view with GONE, not INVISIBLE.
        assertEquals(View.GONE, view.visibility)
        assertFalse(view.isEnabled)
    }

    @Test
    fun textOrHideHidesBlankResults() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = TextView(activity)
        val name = mutableBindableOf("Anna")
        // The first lambda argument is ignored. A non-empty value keeps its leading space and so
        // is not blank; "" gives " ".trimEnd(), which is blank, so the view is hidden and its text
        // cleared.
        view.bindTextOrHide(activity, name) { _, value -> " ${value}".trimEnd() }

        name.value = ""

        assertEquals(View.GONE, view.visibility)
        assertEquals("", view.text.toString())
    }

    @Test
    fun observeAsStateFollowsTheBindable() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val count = mutableBindableOf(1)
        var state: State<Int>? = null
        // The state is captured during composition so the test can read it afterwards.
        activity.setContent { state = count.observeAsState() }
        shadowOf(Looper.getMainLooper()).idle()

        count.value = 5
        // Idling lets Compose take in the change before the value is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(5, state?.value)
    }
}
