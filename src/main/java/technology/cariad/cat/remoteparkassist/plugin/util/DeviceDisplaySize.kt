/*
 * Holds a snapshot of the device's display and system-bar sizes in pixels, filled by fromContext
 * from the Context extensions. A bar height is 0 when its platform dimension resource is not
 * found.
 */
package technology.cariad.cat.remoteparkassist.plugin.util

import android.content.Context

internal data class DeviceDisplaySize(
    val displayHeightPx: Int,
    val displayWidthPx: Int,
    val statusBarHeightPx: Int,
    val appBarHeightPx: Int,
    val navigationBarHeightPx: Int
) {
    companion object {
        fun fromContext(context: Context) = with(context) {
            DeviceDisplaySize(
                displayHeightPx = getDisplayHeight(),
                displayWidthPx = getDisplayWidth(),
                statusBarHeightPx = getStatusBarHeight(),
                appBarHeightPx = getAppBarHeight(),
                navigationBarHeightPx = getNavigationBarHeight()
            )
        }
    }
}
