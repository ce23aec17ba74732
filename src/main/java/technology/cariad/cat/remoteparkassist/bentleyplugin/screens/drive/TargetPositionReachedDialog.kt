/*
 * Shows a modal alert once a target position is reached. The case picks the body text, and the
 * Close and Correct buttons call the caller's callbacks directly. The dialog holds no state of its
 * own, so the caller decides when it appears and must stop composing it to hide it.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

import androidx.compose.runtime.Composable
import de.ixmevex.bentleyui.components.BentleyAlertDialog
import de.ixmevex.bentleyui.components.DialogButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource

/**
 * A modal dialog popup to be displayed after the vehicle has reached a target position.
 *
 * @param case The [TargetPositionReachedCase] that determines the text of this popup dialog.
 * @param onClickClose Called when the `Close` button was pressed.
 * @param onClickCorrect Called when the `Correct` button was pressed.
 */
@Composable
fun TargetPositionReachedDialog(
    case: TargetPositionReachedCase,
    onClickClose: () -> Unit,
    onClickCorrect: (() -> Unit),
) {
    val title = rpaStringResource(id = "popup_park_in_title")
    // This when is exhaustive over both cases, so adding an enum constant breaks compilation here
    // until that constant gets a text.
    val text = when (case) {
        TargetPositionReachedCase.CORRECTION -> rpaStringResource(id = "popup_park_in_correct_text")
        TargetPositionReachedCase.REVERSE -> rpaStringResource(id = "popup_park_in_revert_text")
    }
    val closeButton = DialogButton(
        title = rpaStringResource(id = "popup_finish_button"),
        onClick = onClickClose,
    )
    val correctButton = DialogButton(
        title = rpaStringResource(id = "popup_correct_button"),
        onClick = onClickCorrect,
    )
    // Dismissal is a no-op, so only the two buttons leave the dialog.
    BentleyAlertDialog(
        title = title,
        message = text,
        firstButton = closeButton,
        thirdButton = correctButton,
        onDismiss = {},
    )
}
