/*
 * Test helper: drives the app as a user does, from the launcher's intent. start() launches
 * MainActivity, signIn() goes through the country selector, "Demo" and the privacy consent to the
 * logged-in screen with the demo vehicles (bundled WireMock data); signInWithIdentityProvider() takes
 * "Sign in" instead, against the identity provider's stand-in in that data. click() taps the Compose
 * node or view that shows a text, texts() reads every window (dialogs and sheets included).
 */
package uk.co.obtenix.mybentley

import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.tomakehurst.wiremock.core.WireMockApp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.reflector.Reflector.reflector
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import uk.co.obtenix.mybentley.bottomnavigation.ui.LoggedInFragment
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.data.BackendMode
import uk.co.obtenix.mybentley.common.data.WiremockService
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager

class DemoApp {

    lateinit var activity: MainActivity

    fun start(): DemoApp {
        // The keychain keeps the demo tokens under the Android keystore, which Robolectric lacks.
        FakeAndroidKeyStore.install()
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return this
    }

    /** Demo sign-in from the start; returns once the dashboard shows the first demo vehicle. */
    fun signIn(): DemoApp {
        start()
        // A later test in the same JVM finds the account of an earlier one still signed in.
        val loggedIn = { LoginManager.currentUserAccount != null && fragment<LoggedInFragment>() != null }
        settleUntil { loggedIn() || click("COUNTRY SELECTOR CONFIRM") }
        settleUntil { loggedIn() || click("Login demo mode button") }
        settleUntil {
            click("Privacy consent accept text")
            loggedIn()
        }
        assertTrue("account ${LoginManager.currentUserAccount}; on screen: ${texts()}", fragment<LoggedInFragment>() != null)
        waitFor("Vehicle dashboard vehicle details")
        return this
    }

    /**
     * The demo sign-in of signIn, with the demo backend's scenarios put into the given states before
     * the first request: the backend starts (demo mode) once the country is chosen.
     */
    fun signInWith(vararg states: Pair<String, String>): DemoApp {
        start()
        tap("COUNTRY SELECTOR CONFIRM")
        settle(1)
        Preferences.Debug.backendMode.value = BackendMode.LOCAL_MOCK
        states.forEach { (scenario, state) -> setScenario(scenario, state) }
        tap("Login demo mode button")
        assertTrue("not signed in: ${texts()}", settleUntil {
            click("Privacy consent accept text")
            LoginManager.currentUserAccount != null && fragment<LoggedInFragment>() != null
        })
        waitFor("Vehicle dashboard vehicle details")
        return this
    }

    /**
     * Sign in with the identity provider from the start, against its stand-in in the demo backend:
     * the backend mode points at the demo backend and is held there (Sign in itself selects the live
     * backend), the demo backend's scenarios go into [states], and the login page's part, which the
     * browser does on a device, redirects to the app with an authorization code. Returns once the
     * dashboard shows the first demo vehicle.
     */
    fun signInWithIdentityProvider(vararg states: Pair<String, String>): DemoApp {
        start()
        // The country is chosen once a JVM.
        if (!Preferences.countrySelectorWasPresented.value) tap("COUNTRY SELECTOR CONFIRM")
        settle(1)
        BackendManager.ignoreBackendChanges = false
        Preferences.Debug.backendMode.value = BackendMode.LOCAL_MOCK
        BackendManager.ignoreBackendChanges = true
        states.forEach { (scenario, state) -> setScenario(scenario, state) }
        tap("Login sign in button")
        assertTrue("no login page: ${texts()}", settleUntil { webPage()?.getQueryParameter("state") != null })
        redirectPage("mybentleyapp-uk.co.obtenix.mybentley:///?code=demo&state=${webPage()!!.getQueryParameter("state")}")
        assertTrue("not signed in: ${texts()}", settleUntil { LoginManager.currentUserAccount != null && fragment<LoggedInFragment>() != null })
        waitFor("Vehicle dashboard vehicle details")
        return this
    }

    /** The page the newest web view was asked to load (Robolectric's web view loads nothing). */
    fun webPage(): Uri? = views().filterIsInstance<WebView>().lastOrNull()?.let { shadowOf(it).lastLoadedUrl }?.let(Uri::parse)

    /** The browser's part of a web page: the page goes to [url], and the app's web view client decides on it. */
    fun redirectPage(url: String) {
        val webView = views().filterIsInstance<WebView>().last()
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        ShadowLooper.idleMainLooper()
    }

    /** Drags the (newest) dashboard's column down by [dp] and lets go, as a finger pulling to refresh would. */
    fun pullToRefresh(dp: Int = 400) {
        val view = views().filterIsInstance<RootForTest>().last { root ->
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                .any { it.config.getOrNull(SemanticsProperties.TestTag) == "vehicleDashboardColumn" }
        } as View
        val x = view.width / 2f
        val y = view.height / 3f
        val distance = dp * view.resources.displayMetrics.density
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, dy: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        send(MotionEvent.ACTION_DOWN, 0f)
        for (step in 1..20) send(MotionEvent.ACTION_MOVE, distance * step / 20)
        repeat(10) { send(MotionEvent.ACTION_MOVE, distance) }
        send(MotionEvent.ACTION_UP, distance)
    }

    /** Runs the main looper with real-time pauses (background work runs on real threads) until done() holds. */
    fun settleUntil(seconds: Int = 30, done: () -> Boolean): Boolean {
        repeat(seconds * 4) {
            Thread.sleep(250)
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            if (done()) return true
        }
        return false
    }

    /** Lets the app run for a while (animations, requests) with nothing to wait for. */
    fun settle(seconds: Int = 2) {
        settleUntil(seconds) { false }
    }

    /** Waits until [text] shows (case aside) and fails with the screen's texts when it does not. */
    fun waitFor(text: String, seconds: Int = 30) {
        assertTrue("\"$text\" not on screen: ${texts()}", settleUntil(seconds) { shows(text) })
    }

    /** Waits until [text] shows, then taps it. */
    fun tap(text: String, seconds: Int = 30) {
        assertTrue("\"$text\" not tappable; on screen: ${texts()}", settleUntil(seconds) { click(text) })
    }

    fun shows(text: String) = texts().any { it.equals(text, ignoreCase = true) }

    /** All the app's windows (dialogs and sheets included), read from the framework's window list. */
    @Suppress("UNCHECKED_CAST")
    val windows: List<View>
        get() {
            val global = Class.forName("android.view.WindowManagerGlobal")
            val instance = global.getMethod("getInstance").invoke(null)
            val field = global.getDeclaredField("mViews").apply { isAccessible = true }
            return (field.get(instance) as List<View>).toList()
        }

    fun texts(): List<String> = windows.flatMap { textsOf(it) }

    /** Taps the Compose node or view (or its nearest clickable ancestor) showing [text]; false when none shows. */
    fun click(text: String): Boolean = windows.asReversed().any { clickCompose(it, text) || clickView(it, text) }

    /** Types [value] into the Compose text field or EditText labelled or hinted with [label]. */
    fun type(label: String, value: String): Boolean = windows.asReversed().any { typeCompose(it, label, value) || typeView(it, label, value) }

    /**
     * Robolectric draws nothing, so Compose content that asks only for a redraw (an animated switch
     * of content) is measured and placed here, as Compose's own test rule does.
     */
    fun measureCompose() = windows.flatMap { composeRoots(it) }.forEach { it.measureAndLayoutForTest() }

    /** Every shown view of every window, the views hosted in Compose screens included. */
    fun views(): List<View> = windows.flatMap { viewsOf(it) }.filter { it.isShown }

    /** The unmerged semantics nodes of the shown Compose roots, for what texts and taps by text don't reach. */
    fun semanticsNodes(): List<SemanticsNode> = views().filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    /** Waits until the topmost shown, enabled view that [matches] can be tapped (icons and tabs show no text), then taps it. */
    fun tapView(what: String, seconds: Int = 30, matches: (View) -> Boolean) {
        assertTrue("$what not tappable; on screen: ${texts()}", settleUntil(seconds) {
            views().lastOrNull { it.isEnabled && matches(it) }?.performClick() == true
        })
    }

    fun tapId(id: Int) = tapView("view $id") { it.id == id }

    /**
     * Taps where a finger would: a press and release at the centre of [view] as drawn (moved or turned
     * as it is, within its window), sent to its window, which routes them by bounds.
     */
    fun tapAt(view: View) {
        val drawn = Rect().also { view.getGlobalVisibleRect(it) }
        val x = drawn.exactCenterX()
        val y = drawn.exactCenterY()
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        ShadowLooper.idleMainLooper()
    }

    /** The platform's back as a phone's back key sends it: a press and release of KEYCODE_BACK to the activity's window. */
    fun systemBack() {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.window.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
    }

    fun tapDescribed(description: String) = tapView("\"$description\"") { it.contentDescription?.toString() == description }

    /**
     * Answers the onboarding pages shown over the dashboard a while after the sign-in: each runtime
     * permission granted in the system dialog, the Maps and analytics consents accepted or declined;
     * then What's new, which follows the onboarding once per app version, is closed unless [closeWhatsNew] is false.
     */
    fun passOnboarding(acceptMaps: Boolean = true, closeWhatsNew: Boolean = true, acceptAnalytics: Boolean = false): DemoApp {
        var shown = false
        assertTrue("onboarding not finished: ${texts()}", settleUntil(90) {
            measureCompose() // the next page asks only for a redraw
            val footer = texts().firstOrNull { Regex("permission \\w+ footer", RegexOption.IGNORE_CASE).matches(it) }
            when {
                footer != null && click(footer) -> {
                    // The system dialog covers the activity, which pauses until the answer and then
                    // resumes (Robolectric shows no dialog). The page takes the answer from its next
                    // frame on, so it comes a moment later, as the system dialog's does.
                    reflector(ActivityReflector::class.java, activity).performPause()
                    settle(1)
                    val request = shadowOf(activity).lastRequestedPermission
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
                    activity.onRequestPermissionsResult(
                        request.requestCode,
                        request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
                    )
                    reflector(ActivityReflector::class.java, activity).performResume(false, "permission dialog")
                }
                click(if (acceptMaps) "z8" else "GOOGLE MAPS CONSENT DECLINE") -> Unit
                click(if (acceptAnalytics) "Analytics consent button title" else "Analytics consent decline button title") -> Unit
            }
            val onboarding = listOf("PERMISSION TOOLBAR TITLE", "z8", "Analytics consent decline button title").any(::shows)
            shown = shown || onboarding
            Preferences.hasUserFinishedOnboarding.value || shown && !onboarding
        })
        if (closeWhatsNew && !Preferences.hasUserFinishedWhatsNew.value) tapDescribed("Whats new button close")
        settle(1)
        return this
    }

    inline fun <reified T : Fragment> fragment(): T? = find(activity.supportFragmentManager) { it is T } as T?

    fun find(manager: FragmentManager, match: (Fragment) -> Boolean): Fragment? = manager.fragments.firstNotNullOfOrNull {
        it.takeIf(match) ?: find(it.childFragmentManager, match)
    }

    private fun clickCompose(view: View, text: String): Boolean {
        val node = nodes(view).firstOrNull { n -> textOf(n).any { it.equals(text, ignoreCase = true) } } ?: return false
        var clickable: SemanticsNode? = node
        while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) {
            clickable = clickable.parent
        }
        val action = clickable?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: return false
        ShadowLooper.idleMainLooper()
        return action()
    }

    private fun typeCompose(view: View, label: String, value: String): Boolean {
        val node = nodes(view).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                (textOf(n) + n.children.flatMap { textOf(it) }).any { it.equals(label, ignoreCase = true) }
        } ?: nodes(view).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                n.parent?.children.orEmpty().any { s -> textOf(s).any { it.equals(label, ignoreCase = true) } }
        } ?: return false
        return node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value)) == true
    }

    private fun clickView(view: View, text: String): Boolean {
        val target = viewsOf(view).firstOrNull { it is TextView && it.text.toString().equals(text, ignoreCase = true) } ?: return false
        var clickable: View? = target
        while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
        ShadowLooper.idleMainLooper()
        return clickable?.performClick() == true
    }

    private fun typeView(view: View, label: String, value: String): Boolean {
        val field = viewsOf(view).filterIsInstance<EditText>().firstOrNull {
            it.hint?.toString().equals(label, ignoreCase = true) || it.contentDescription?.toString().equals(label, ignoreCase = true)
        } ?: return false
        field.setText(value)
        return true
    }

    private fun nodes(view: View): List<SemanticsNode> =
        composeRoots(view).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    private fun textOf(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun composeRoots(view: View): List<RootForTest> = viewsOf(view).filterIsInstance<RootForTest>()

    private fun viewsOf(view: View): List<View> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // A Compose root's children are the views it hosts (AndroidView), read as views too.
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { viewsOf(view.getChildAt(it)) }
        else -> listOf(view)
    }

    private fun textsOf(view: View): List<String> = viewsOf(view).flatMap { v ->
        when (v) {
            is RootForTest -> v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).flatMap { textOf(it) }
            is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
            else -> emptyList()
        }
    }

    companion object {
        /** Moves the demo backend's scenario [name] to [state] (WireMock keeps it for the whole JVM). */
        fun setScenario(name: String, state: String) {
            WiremockService.setScenarioState(WiremockService.getRecordedRequests()!!.first { it.name == name }, state)
        }

        /** The demo backend's WireMock, for a test's own stub of higher priority than the demo mappings. */
        fun wireMock(): WireMockApp = BackendManager.requestManager.let { manager ->
            manager.javaClass.getDeclaredField("wireMockApp").apply { isAccessible = true }.get(manager) as WireMockApp
        }

        /** The state the demo backend's scenario [name] is in. */
        fun scenarioState(name: String): String? = WiremockService.getRecordedRequests()?.firstOrNull { it.name == name }?.state

        /**
         * Puts the demo backend's scenarios [names] (with none named: every scenario a test moved) back
         * to their start, so the next test of the JVM finds them as the first did; a scenario never
         * moved may know no "Started" state to set.
         */
        fun resetScenarios(vararg names: String) {
            WiremockService.getRecordedRequests()?.filter { if (names.isEmpty()) it.state != "Started" else it.name in names }
                ?.forEach { WiremockService.setScenarioState(it, "Started") }
        }
    }
}
