/*
 * Shows the touch-cell grid in a dialog stretched over the whole screen, then puts the window back
 * as it was when the dialog leaves composition. The dialog's content finds its own window, saves
 * its flags and layout params, and then widens it and changes its flags. On dispose, the saved
 * values are used to restore the size and params and to clear only the flags the dialog added. The
 * saved state lives in remembered holders owned by the dialog's caller and shared with the effect.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fusigrid

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

/**
 * Applied on entry and, on exit, cleared one by one unless the window already had them; the
 * not-touchable and not-focusable flags let input pass through the window.
 */
internal val windowFlags =
    setOf(
        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    )

// whenever a new public API level is introduced, it is worthwhile revisiting the window flags
@Composable
fun FuSiGridFullscreenDialog() {
    // Both holders stay null until the content first composes, and restore is skipped while either
    // is null.
    val savedFlags = remember { mutableStateOf<Int?>(null) }
    val savedLayoutParams = remember { mutableStateOf<WindowManager.LayoutParams?>(null) }
    // With back and outside taps disabled and an empty onDismissRequest, the dialog stays until
    // the caller removes it from composition.
    Dialog(
        onDismissRequest = {},
        properties =
            DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = true,
                // Indicates whether this window should extend into inset areas.
                // If set to false, the Compose UI treats window insets as padding.
                // If true, the Compose UI consumes insets itself and will not apply padding for them
                decorFitsSystemWindows = false
            ),
        content = { fullscreenDialogContent(savedFlags, savedLayoutParams) }
    )
}

@Composable
private fun fullscreenDialogContent(
    savedFlags: MutableState<Int?>,
    savedLayoutParams: MutableState<WindowManager.LayoutParams?>
) {
    // Relies on the content view's parent being a DialogWindowProvider; the cast throws otherwise.
    val window = (LocalView.current.parent as View as DialogWindowProvider).window
    // Keyed on the window, so a new window saves its state and reconfigures, while the old one is
    // restored first.
    DisposableEffect(window) {
        // on compose
        savedFlags.value = window.attributes.flags
        savedLayoutParams.value = window.attributes
        window.configureScreenLayout()
        // on dispose (leaving the Dialog screen)
        onDispose {
            val previousLayoutParams = savedLayoutParams.value
            val previousWindowFlags = savedFlags.value
            if (previousLayoutParams != null && previousWindowFlags != null) {
                window.restoreWindowState(previousLayoutParams, previousWindowFlags)
            }
        }
    }
    FuSiGrid(modifier = Modifier.fillMaxSize())
}

private fun Window.configureScreenLayout() {
    windowFlags.forEach { addFlags(it) }
    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    // The fit-insets fields exist only from API 30; zero for both makes the window ignore every
    // inset type and side.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        attributes.fitInsetsTypes = 0 // 0 for no type
        attributes.fitInsetsSides = 0 // 0 for no sides
    }
}

/**
 * Bitwise test: flags 0b0110 with flag 0b0100 gives true.
 */
private fun Int.hasFlag(flag: Int) = (this and flag) != 0

private fun Window.restoreWindowState(
    previousLayoutParams: WindowManager.LayoutParams,
    previousWindowFlags: Int
) {
    setLayout(previousLayoutParams.width, previousLayoutParams.height)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Params are reassigned only on API 30 and above, the same levels where
        // configureScreenLayout changed them.
        attributes = previousLayoutParams
    }
    // Flags the window already had before the dialog are left set, so only the dialog's additions
    // are removed.
    windowFlags.forEach { if (!previousWindowFlags.hasFlag(it)) clearFlags(it) }
}
