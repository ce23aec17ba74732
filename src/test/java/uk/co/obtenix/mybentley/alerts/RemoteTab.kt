/*
 * Test helper of the remote tiles' job tests: signs in to the demo (DemoApp), declines the
 * contacts permission page, opens the Remote tab of the bottom navigation and taps a tile. The tiles are
 * views of a RecyclerView inside a Compose AndroidView that shows only the tiles in view, so
 * tapTile scrolls the tile list to each tile in turn; the other steps reach Compose controls that
 * show no text of their own (switches, icon buttons, emptied fields) or read whether they are enabled,
 * and sign in with a demo backend scenario moved (a dashboard pull loads what the backend learnt).
 */
package uk.co.obtenix.mybentley.alerts

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R

internal class RemoteTab(val app: DemoApp) {

    companion object {
        /** Demo sign-in, then the Remote tab with its tiles. */
        fun open(): RemoteTab {
            val app = DemoApp().signIn()
            declineContacts(app)
            app.tapId(R.id.remote)
            return RemoteTab(app)
        }

        /** Answers the contacts permission page, when it shows, as a user who declines the system's request. */
        fun declineContacts(app: DemoApp) {
            app.settle(1)
            if (app.shows("PERMISSION CONTACTS FOOTER")) {
                app.tap("PERMISSION CONTACTS FOOTER")
                // The page takes the answer only once it listens for it.
                app.settle(1)
                shadowOf(app.activity).lastRequestedPermission?.let { request ->
                    app.activity.onRequestPermissionsResult(
                        request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 }
                    )
                }
            }
        }

        /**
         * Demo sign-in, then the demo backend's scenario [name] moved to [state] (what the backend
         * learnt meanwhile), which a pull on the dashboard loads as a user's pull would.
         */
        fun signInWith(name: String, state: String): DemoApp {
            val app = DemoApp().signIn()
            declineContacts(app)
            DemoApp.setScenario(name, state)
            app.pullToRefresh()
            app.settle(2)
            return app
        }
    }

    /**
     * The theft-alarm tile's Tracking tab, a moment after it shows: the app's presenter drops a
     * screen change that follows the previous one within 700 ms, as it would a double tap.
     */
    fun openTracking(): RemoteTab {
        tapTile("ep")
        app.tap("Tracking")
        app.settle(2) // a loaded machine may present the tab late
        return this
    }

    private fun nodes(): List<SemanticsNode> = app.semanticsNodes()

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
        // The row's own controls first: its parent may hold the other rows too.
        val target = listOfNotNull(row, row?.parent).firstNotNullOfOrNull { scope ->
            inside(scope).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        } ?: return false
        ShadowLooper.idleMainLooper()
        return target.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
    }

    /** Scrolls the tile list to each tile in turn until the tile showing [text] is tapped. */
    fun tapTile(text: String) {
        val tapped = app.settleUntil(30) {
            val list = app.views().filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.J5 } ?: return@settleUntil false
            (0 until (list.adapter?.itemCount ?: 0)).any { position ->
                list.scrollToPosition(position)
                list.measure(
                    View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY)
                )
                list.layout(list.left, list.top, list.right, list.bottom)
                app.click(text)
            }
        }
        assertTrue("tile \"$text\" not found; on screen: ${app.texts()}", tapped)
    }
}
