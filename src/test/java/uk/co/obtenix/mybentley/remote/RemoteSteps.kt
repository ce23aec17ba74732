/*
 * Steps the remote-service job tests share: after the demo sign-in, the onboarding permission pages
 * are answered as a user would (tap the page's button, the system dialog grants), then the Remote tab
 * is opened.
 */
package uk.co.obtenix.mybentley.remote

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.obtenix.mybentley.DemoApp

/** Signs in to the demo, grants each onboarding permission page and opens the Remote tab. */
internal fun openRemoteTab(): DemoApp {
    val app = DemoApp().signIn()
    app.settleUntil {
        app.texts().firstOrNull { it.startsWith("PERMISSION ") && it.endsWith(" FOOTER") }?.let { grantOnboardingPermission(app, it) }
        tapDescribed(app, "Car remote title")
    }
    app.settle(2)
    return app
}

private fun grantOnboardingPermission(app: DemoApp, button: String) {
    app.click(button)
    val request = shadowOf(app.activity).lastRequestedPermission ?: return
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
    app.activity.onRequestPermissionsResult(
        request.requestCode,
        request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
    )
    app.settle(1)
}

/** Taps the view whose content description is [description] (the bottom tabs show only icons). */
internal fun tapDescribed(app: DemoApp, description: String): Boolean {
    val view = app.windows.asReversed().firstNotNullOfOrNull { find(it) { v -> v.isShown && v.contentDescription?.toString() == description } }
    return view?.performClick() == true
}

/** The first view under [root] (itself included) that matches. */
internal fun find(root: View, match: (View) -> Boolean): View? = when {
    match(root) -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), match) }
    else -> null
}

/** Taps the shown view with [id] (the view screens' buttons carry no text). */
internal fun tapId(app: DemoApp, id: Int): Boolean {
    val view = app.windows.asReversed().firstNotNullOfOrNull { find(it) { v -> v.id == id && v.isShown && v.isEnabled } }
    return view?.performClick() == true
}

/** Waits until the shown view with [id] can be tapped, then taps it. */
internal fun tapIdWhenShown(app: DemoApp, id: Int) {
    assertTrue("view $id not tappable; on screen: ${app.texts()}", app.settleUntil { tapId(app, id) })
}
