/*
 * Sets up the status bar and the secure window flag for a screen that owns an Activity and is also
 * a coroutine scope. requestStatusBarColor first picks the background to use.
 * applyStatusBarBackground then leaves the caller's thread, debounces under one fixed key and
 * changes the view's status bar style on the main thread. setSecure works on the activity's window
 * and is separate from the status bar path.
 */
package uk.co.obtenix.mybentley.fragment

import android.app.Activity
import android.view.View
import android.view.WindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.clearLightStatusBar
import uk.co.obtenix.mybentley.ui.setLightStatusBar
import uk.co.obtenix.mybentley.util.kotlin.DebounceExtensions

/**
 * This interface is used to configure the system status bar
 *
 * - Forces a dark status bar background while [isDarkStatusBarRequired]
 * - Turns status bar icons light/dark when [requestStatusBarColor] is called
 * - Sets the secure flag if required by the screen
 */
interface SystemUIManager : SystemUIManaging, CoroutineScope {

    /**
     * The activity whose window is configured
     */
    val activity: Activity

    /**
     * The view used to change the status bar appearance
     */
    val view: View?

    /**
     * Applies [StatusBarBackground.DARK] while [isDarkStatusBarRequired],
     * otherwise the given background or [StatusBarBackground.LIGHT] if none is given
     *
     * @param background the requested status bar background
     */
    override fun requestStatusBarColor(background: StatusBarBackground?) {
        // A dark requirement wins over any request, and null falls back to LIGHT. For example,
        // requesting LIGHT while isDarkStatusBarRequired is true applies DARK, and requesting null
        // while it is false applies LIGHT.
        applyStatusBarBackground(
            when {
                isDarkStatusBarRequired -> StatusBarBackground.DARK
                background == null -> StatusBarBackground.LIGHT
                else -> background
            }
        )
    }

    /**
     * if `true` ensures a dark status bar background
     * *regardless* of the requested status bar background
     */
    override val isDarkStatusBarRequired get() =
            LoginManager.isMockModeActive() && !Preferences.Debug.screenshotModeToggle.value

    /**
     * sets the status bar elements to light/dark, debounced and applied on the main thread
     * @param background
     */
    fun applyStatusBarBackground(background: StatusBarBackground) {
        // The work is launched on the default dispatcher, so the caller does not wait. The view is
        // only touched inside the debounced block, which is handed Dispatchers.Main.
        launch(Dispatchers.Default) {
            // Every call uses the same key, applyStatusBarBackground, with the value 35, so all
            // callers of this interface share one debounce.
            DebounceExtensions.debounce("applyStatusBarBackground", 35, Dispatchers.Main) {
                // If there is no view, the change is skipped silently.
                view?.let {
                    when (background) {
                        // LIGHT sets the light status bar style and DARK clears it.
                        StatusBarBackground.LIGHT -> it.setLightStatusBar()
                        StatusBarBackground.DARK -> it.clearLightStatusBar()
                    }
                }
            }
        }
    }

    override fun setSecure(isSecure: Boolean) {
        // The window is handled as nullable, so with no window neither branch does anything.
        activity.window.run {
            if (isSecure) {
                // FLAG_SECURE is passed as both the value and the mask, so only that bit changes
                // and the other window flags stay as they are.
                this?.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            } else {
                this?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }
}
