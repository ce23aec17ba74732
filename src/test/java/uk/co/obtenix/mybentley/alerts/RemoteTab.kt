/*
 * Test helper of the remote tiles' job tests: signs in to the demo, answers the contacts
 * permission page as a user who declines it, opens the Remote tab of the bottom navigation and taps
 * a tile. The tiles are views of a RecyclerView inside a Compose AndroidView, which DemoApp's texts()
 * and tap() do not reach, so this walks every view of every window itself (scrolling the tile list
 * to each tile in turn).
 */
package uk.co.obtenix.mybentley.alerts

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bottomnavigation.ui.LoggedInFragment
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.login.LoginManager

internal class RemoteTab(val app: DemoApp) {

    companion object {
        /** Demo sign-in, then the Remote tab with its tiles. */
        fun open(): RemoteTab {
            val app = signIn()
            app.settle(1)
            if (app.shows("PERMISSION CONTACTS FOOTER")) {
                app.tap("PERMISSION CONTACTS FOOTER")
                app.settle(1)
                // The system asks; the user declines.
                shadowOf(app.activity).lastRequestedPermission?.let { request ->
                    app.activity.onRequestPermissionsResult(
                        request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 }
                    )
                }
            }
            app.activity.findViewById<View>(R.id.remote)!!.performClick()
            return RemoteTab(app)
        }

        /**
         * DemoApp.signIn's steps, but a later test of the same run starts signed in already (the
         * login state outlives the test's application), so each step also ends once the logged-in
         * screen shows instead of waiting out its timeout.
         */
        private fun signIn(): DemoApp {
            val app = DemoApp().start()
            val loggedIn = { LoginManager.currentUserAccount != null && app.fragment<LoggedInFragment>() != null }
            app.settleUntil { app.click("COUNTRY SELECTOR CONFIRM") || loggedIn() }
            app.settleUntil { app.click("Login demo mode button") || loggedIn() }
            app.settleUntil {
                app.click("Privacy consent accept text")
                loggedIn()
            }
            app.waitFor("Continental GT")
            return app
        }

        /** The demo backend outlives a test: its scenarios start over for the next test (call while the app runs). */
        fun resetDemoBackend() {
            WiremockService.getRecordedRequests()?.forEach { WiremockService.setScenarioState(it, "Started") }
        }

        /** The shown views under [view], interop views inside Compose included. */
        fun views(view: View): List<View> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
            else -> listOf(view)
        }
    }


    fun allViews(): List<View> = app.windows.flatMap { views(it) }

    /** Texts of the screen: Compose nodes and every TextView, interop views included. */
    fun texts(): List<String> =
        app.texts() + allViews().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    fun shows(text: String) = texts().any { it.equals(text, ignoreCase = true) }

    fun waitFor(text: String, seconds: Int = 30) {
        assertTrue("\"$text\" not on screen: ${texts()}", app.settleUntil(seconds) { shows(text) })
    }

    /** Taps the view showing [text] (its nearest clickable ancestor); false when none shows. */
    fun clickView(text: String): Boolean {
        val target = allViews().lastOrNull { it is TextView && it.text.toString().equals(text, ignoreCase = true) } ?: return false
        var clickable: View? = target
        while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
        ShadowLooper.idleMainLooper()
        return clickable?.performClick() == true
    }

    private fun nodes(): List<SemanticsNode> = allViews().filterIsInstance<RootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    private fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Whether the Compose control showing [text] (or holding it) can be used now. */
    fun isEnabled(text: String): Boolean {
        var node: SemanticsNode? = nodes().last { n -> n.texts().any { it.equals(text, ignoreCase = true) } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node != null && !node.config.contains(SemanticsProperties.Disabled)
    }

    /** Types [value] into the [index]th Compose text field (an emptied field shows no label to find it by). */
    fun typeField(value: String, index: Int = 0): Boolean {
        val node = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }.getOrNull(index) ?: return false
        return node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value)) == true
    }

    /** Taps the Compose node tagged [tag] in the row showing [text] (switches and icon buttons show no text). */
    fun clickTagInRow(text: String, tag: String): Boolean {
        var row: SemanticsNode? = nodes().lastOrNull { n -> n.texts().any { it.equals(text, ignoreCase = true) } } ?: return false
        while (row != null && row.config.getOrNull(SemanticsActions.OnClick) == null) row = row.parent
        fun inside(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { inside(it) }
        val target = row?.parent?.let { inside(it) }?.firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag } ?: return false
        ShadowLooper.idleMainLooper()
        return target.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
    }

    /** Scrolls the tile list to each tile in turn until the tile showing [text] is tapped. */
    fun tapTile(text: String) {
        val tapped = app.settleUntil(30) {
            val list = allViews().filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.J5 } ?: return@settleUntil false
            (0 until (list.adapter?.itemCount ?: 0)).any { position ->
                list.scrollToPosition(position)
                list.measure(
                    View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY)
                )
                list.layout(list.left, list.top, list.right, list.bottom)
                clickView(text)
            }
        }
        assertTrue("tile \"$text\" not found; on screen: ${texts()}", tapped)
    }
}
