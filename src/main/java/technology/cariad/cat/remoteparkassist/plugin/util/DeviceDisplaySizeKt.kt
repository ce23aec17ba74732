/*
 * Reads display dimensions and system-bar heights for a Context. The display size comes from
 * WindowManager, and the bar heights come from the platform's named dimen resources, looked up at
 * runtime.
 */
package technology.cariad.cat.remoteparkassist.plugin.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

internal fun Context.getAppBarHeight(): Int {
    return getDimenPixelSize("app_bar_height")
}

internal fun Context.getDisplayHeight(): Int {
    return getRealDisplaySize().y
}

internal fun Context.getDisplayWidth(): Int {
    return getRealDisplaySize().x
}

/**
 * On API 30 and above, the size is the maximum window bounds from WindowMetrics. Older releases
 * use the deprecated getRealMetrics, which reports the full display without subtracting system
 * decorations.
 */
internal fun Context.getRealDisplaySize(): Point {
    val windowManager = getSystemService(WindowManager::class.java)!!
    return if (Build.VERSION.SDK_INT >= 30) {
        val bounds = windowManager.maximumWindowMetrics.bounds
        Point(
            bounds.width(),
            bounds.height()
        )
    } else {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        Point(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
}

internal fun Context.getDimenPixelSize(resourceName: String): Int {
    // getIdentifier returns 0 when no resource of that name exists, so a missing dimension yields
    // 0 instead of throwing.
    val resourceId = resources.getIdentifier(resourceName, "dimen", "android")
    if (resourceId > 0) {
        return resources.getDimensionPixelSize(resourceId)
    }
    return 0
}

@SuppressLint("InternalInsetResource")
internal fun Context.getNavigationBarHeight(): Int {
    return getDimenPixelSize("navigation_bar_height")
}

@SuppressLint("InternalInsetResource")
internal fun Context.getStatusBarHeight(): Int {
    return getDimenPixelSize("status_bar_height")
}
