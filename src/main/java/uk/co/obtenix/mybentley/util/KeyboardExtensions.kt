/*
 * Hides or shows the soft keyboard through the system InputMethodManager, either for a view or for
 * a fragment's root view. The fragment variants delegate to the view variants and log a UI issue
 * when the fragment has no view. If the input method service is not an InputMethodManager, the
 * calls do nothing.
 */
package uk.co.obtenix.mybentley.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import technology.cariad.cat.logger.L

/**
 * Hides keyboard from a given [View].
 * If the given view is null, only an issue is logged.
 * @param flags Provides additional options last argument of [InputMethodManager.hideSoftInputFromWindow] method
 */
fun View?.hideKeyboard(flags: Int = InputMethodManager.HIDE_NOT_ALWAYS) {
    if (this != null) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(windowToken, flags)
    } else {
        L.logWarn { "Cannot hide keyboard, the view is null!" }
    }
}

/**
 * Hides the keyboard from a [Fragment]
 * @param flags Provides additional options last argument of [InputMethodManager.hideSoftInputFromWindow] method
 */
fun Fragment.hideKeyboardFromFragment(flags: Int = InputMethodManager.HIDE_NOT_ALWAYS) {
    // The run branch fires only when view is null, because hideKeyboard returns Unit, never null,
    // for a non-null view.
    view?.hideKeyboard(flags)
        ?: run {
            L.logWarn { "Cannot hide keyboard, the fragment is not added or it's view is null!" }
        }
}

/**
 * Shows keyboard from a given [View]. Tries to make a view focused.
 */
fun View.showKeyboard() {
    // Focus is requested first because the input method serves the focused view; the Boolean
    // result of requestFocus is ignored.
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, 0)
}

/**
 * Shows the keyboard from a [Fragment].
 */
fun Fragment.showKeyboardFromFragment() {
    view?.showKeyboard()
        ?: run {
            L.logWarn { "Cannot show keyboard, the fragment is not added or it's view is null!" }
        }
}
