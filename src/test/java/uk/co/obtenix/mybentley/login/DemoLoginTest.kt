/*
 * Job 18 (try the app in demo mode) from the app's start: the launcher starts MainActivity, the
 * country selector is confirmed, "Demo" is tapped (privacy consent accepted if it shows), and the
 * demo login against the bundled WireMock data has to reach the logged-in screen with the demo
 * vehicles of __files/bentleyconnector/vehicles.json.
 */
package uk.co.obtenix.mybentley.login

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.bottomnavigation.ui.LoggedInFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DemoLoginTest {

    @Test
    fun demoButtonLogsInWithTheDemoVehicles() {
        // The keychain keeps the demo tokens under the Android keystore, which Robolectric lacks.
        FakeAndroidKeyStore.install()
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val window = Windows()

        settleUntil { clickText(window, "COUNTRY SELECTOR CONFIRM") }
        settleUntil { clickText(window, "Login demo mode button") }
        settleUntil {
            clickText(window, "Privacy consent accept text")
            LoginManager.currentUserAccount != null && loggedIn(activity) != null
        }

        assertTrue("account ${LoginManager.currentUserAccount}; on screen: ${textsOf(window)}", loggedIn(activity) != null)
        // The dashboard shows the first demo vehicle's name (in capitals).
        val demoVehicle = { textsOf(window).any { it.equals("Continental GT", ignoreCase = true) } }
        settleUntil(demoVehicle)
        assertTrue(textsOf(window).toString(), demoVehicle())
    }

    /** All the app's windows (dialogs and sheets included), read from the framework's window list. */
    private class Windows {
        @Suppress("UNCHECKED_CAST")
        val views: List<View>
            get() {
                val global = Class.forName("android.view.WindowManagerGlobal")
                val instance = global.getMethod("getInstance").invoke(null)
                val field = global.getDeclaredField("mViews").apply { isAccessible = true }
                return (field.get(instance) as List<View>).toList()
            }
    }

    private fun clickText(windows: Windows, text: String) = windows.views.any { clickText(it, text) }

    private fun textsOf(windows: Windows) = windows.views.flatMap { textsOf(it) }

    /** Runs the main looper with real-time pauses (background work runs on real threads) until done() holds. */
    private fun settleUntil(done: () -> Boolean) {
        repeat(120) {
            Thread.sleep(250)
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            if (done()) return
        }
    }

    private fun loggedIn(activity: FragmentActivity): Fragment? = find(activity.supportFragmentManager)

    private fun find(manager: FragmentManager): Fragment? = manager.fragments.firstNotNullOfOrNull {
        it as? LoggedInFragment ?: find(it.childFragmentManager)
    }

    /** Clicks the Compose node (or its nearest clickable ancestor) showing [text]; false when none shows. */
    private fun clickText(view: View, text: String): Boolean {
        val node = composeRoots(view).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .firstOrNull { n -> textOf(n).any { it.equals(text, ignoreCase = true) } } ?: return false
        var clickable: SemanticsNode? = node
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) {
            clickable = clickable.parent
        }
        val action = clickable?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: return false
        ShadowLooper.idleMainLooper()
        return action()
    }

    private fun textOf(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun composeRoots(view: View): List<RootForTest> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun textsOf(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).flatMap { textOf(it) }
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
