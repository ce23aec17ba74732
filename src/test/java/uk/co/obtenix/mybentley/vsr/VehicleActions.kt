/*
 * Test helper of the vehicle-action job tests (status, lock/unlock, honk and flash, S-PIN,
 * add vehicle, widgets): demo sign-in past the onboarding pages, and reading and tapping the
 * views of the dashboard's view-based modules, which DemoApp does not look into (they sit inside
 * the Compose dashboard), by their text or content description.
 */
package uk.co.obtenix.mybentley.vsr

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.obtenix.mybentley.DemoApp

/**
 * Demo sign-in, then the onboarding pages over the dashboard answered as a user would: each
 * runtime permission granted in the system dialog, the maps consent declined, analytics declined.
 */
internal fun signInPastOnboarding(): DemoApp {
    val app = DemoApp().signIn()
    var shown = false
    val done = app.settleUntil(90) {
        val footer = app.texts().firstOrNull { Regex("permission \\w+ footer", RegexOption.IGNORE_CASE).matches(it) }
        when {
            footer != null && app.click(footer) -> {
                val request = shadowOf(app.activity).lastRequestedPermission
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
                app.activity.onRequestPermissionsResult(
                    request.requestCode,
                    request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
                )
            }
            app.click("GOOGLE MAPS CONSENT DECLINE") -> Unit
            app.click("Analytics consent decline button title") -> Unit
        }
        val onboarding = listOf("PERMISSION TOOLBAR TITLE", "GOOGLE MAPS CONSENT DECLINE", "Analytics consent decline button title").any(app::shows)
        shown = shown || onboarding
        shown && !onboarding
    }
    assertTrue("onboarding not finished: ${app.texts()}", done)
    app.settle(1)
    return app
}

private fun allViews(view: View): List<View> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) }
    else -> listOf(view)
}

/** Every shown view of every window, the views inside Compose screens included. */
internal fun DemoApp.shownViews(): List<View> = windows.flatMap { allViews(it) }.filter { it.isShown }

/** Texts of every window: DemoApp's texts plus those of views inside Compose screens. */
internal fun DemoApp.allTexts(): List<String> =
    (texts() + shownViews().filterIsInstance<TextView>().map { it.text.toString() }).filter { it.isNotBlank() }

internal fun DemoApp.showsAnywhere(text: String) = allTexts().any { it.equals(text, ignoreCase = true) }

internal fun DemoApp.waitForAnywhere(text: String, seconds: Int = 30) {
    assertTrue("\"$text\" not on screen: ${allTexts()}", settleUntil(seconds) { showsAnywhere(text) })
}

/** Taps the enabled view that shows [label] as its text or content description, or its clickable parent. */
internal fun DemoApp.tapView(label: String, seconds: Int = 30) {
    assertTrue("\"$label\" not tappable; on screen: ${allTexts()}", settleUntil(seconds) {
        val target = shownViews().lastOrNull {
            (it as? TextView)?.text?.toString().equals(label, ignoreCase = true) ||
                it.contentDescription?.toString().equals(label, ignoreCase = true)
        }
        var clickable: View? = target
        while (clickable != null && !(clickable.isClickable && clickable.isEnabled)) clickable = clickable.parent as? View
        clickable?.performClick() == true
    })
}

/** Types [value] into the first Compose text field of the topmost window that has one (the S-PIN field). */
internal fun DemoApp.typeInField(value: String, seconds: Int = 30) {
    assertTrue("no text field; on screen: ${allTexts()}", settleUntil(seconds) {
        windows.asReversed().flatMap { allViews(it) }.filterIsInstance<RootForTest>().firstNotNullOfOrNull { root ->
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                .firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
        }?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(value)) == true
    })
}
