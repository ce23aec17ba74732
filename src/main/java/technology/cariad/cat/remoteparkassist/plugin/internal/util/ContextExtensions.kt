/*
 * Finds the Activity behind a possibly wrapped Context by peeling off ContextWrapper layers, and
 * returns that Activity's Window. Both return null when no Activity is found.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Window

internal fun Context.findActivity(): Activity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

internal fun Context.findWindow(): Window? {
    return findActivity()?.window
}
