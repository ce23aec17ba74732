/*
 * Steps shared by the settings part's job tests, on top of DemoApp: answering the onboarding pages
 * shown over the dashboard after the demo sign-in, tapping a view by its id (views without text,
 * such as a bottom navigation item), and the ways to the settings list and the vehicle connection
 * screen.
 */
package uk.co.obtenix.mybentley.settings

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences

/**
 * Answers the onboarding pages that show over the dashboard within a while after the demo sign-in
 * (they may come later): each runtime permission is granted in the system dialog, map consent is
 * accepted and analytics declined.
 */
internal fun DemoApp.passOnboarding(): DemoApp {
    settleUntil(20) {
        val footer = texts().firstOrNull { Regex("permission \\w+ footer", RegexOption.IGNORE_CASE).matches(it) }
        when {
            footer != null && click(footer) -> {
                val request = shadowOf(activity).lastRequestedPermission
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(
                    request.requestCode,
                    request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
                )
            }
            click("z8") -> Unit
            click("Analytics consent decline button title") -> Unit
        }
        Preferences.hasUserFinishedOnboarding.value
    }
    return this
}

internal fun DemoApp.views(): List<View> = windows.flatMap { viewsOf(it) }

private fun viewsOf(view: View): List<View> =
    if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { viewsOf(view.getChildAt(it)) } else listOf(view)

/** Taps the shown view with [id]. */
internal fun DemoApp.tapId(id: Int) {
    assertTrue("no view $id; on screen: ${texts()}", settleUntil { views().firstOrNull { it.id == id && it.isShown }?.performClick() == true })
}

/** Profile tab, then the toolbar's settings item. */
internal fun DemoApp.openSettings(): DemoApp {
    tapId(R.id.profile)
    val toolbar = { views().filterIsInstance<Toolbar>().firstOrNull { it.menu.findItem(R.id.settings)?.isVisible == true } }
    assertTrue("no settings item: ${texts()}", settleUntil { toolbar() != null })
    toolbar()!!.menu.performIdentifierAction(R.id.settings, 0)
    waitFor("Settings units")
    return this
}

/** Profile tab, General page, vehicle connection row. */
internal fun DemoApp.openVehicleConnection(): DemoApp {
    tapId(R.id.profile)
    tap("General profile vehicle connection")
    waitFor("Vehicle connection tab wifi")
    return this
}
