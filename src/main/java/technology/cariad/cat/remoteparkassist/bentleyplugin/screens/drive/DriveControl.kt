/*
 * Draws a drive control panel: a cropped background image with one row of press-and-hold buttons,
 * made of a parking button that is always shown and an undo button that is optional. DriveControl
 * wraps the layout in FuSiScaffold, paints the background and passes every flag, label, style and
 * callback unchanged to the private DriveControlRow. The row turns each pair of touch-down and
 * touch-up callbacks into a TouchUpDownButton and reuses the touch-up callback for cancellation. A
 * caller therefore gets the same end-of-press call whether the finger lifts or the gesture is
 * cancelled. No state is kept here, so the caller owns the enabled flags and texts and changes
 * them by recomposing.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import de.ixmevex.bentleyui.components.BentleyButton
import de.ixmevex.bentleyui.theme.Spacings

import technology.cariad.cat.remoteparkassist.bentleyplugin.R
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.FuSiScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyLongPressButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyRpaLongPressButtonType
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaDimensions

/**
 * Composable function for displaying a DriveControl.
 *
 * @param modifier The modifier for the DriveControl.
 * @param showUndoButton Whether to show the undo button.
 * @param parkingEnabled Whether the parking button is enabled.
 * @param undoEnabled Whether the undo button is enabled.
 * @param parkingButtonText The text for the parking button.
 * @param undoButtonText The text for the undo button.
 * @param parkingButton The Bentley button type for the parking button.
 * @param undoButton The Bentley button type for the undo button.
 * @param onTouchDownDriveButton The action to perform when the drive button is touched down.
 * @param onTouchUpDriveButton The action to perform when the drive button is touched up.
 * @param onTouchDownUndoButton The action to perform when the undo button is touched down.
 * @param onTouchUpUndoButton The action to perform when the undo button is touched up.
 */
@Composable
fun DriveControl(
    modifier: Modifier,
    showUndoButton: Boolean,
    parkingEnabled: Boolean,
    undoEnabled: Boolean,
    parkingButtonText: String,
    undoButtonText: String,
    parkingButton: BentleyButton = BentleyButton.Primary,
    undoButton: BentleyButton = BentleyButton.Secondary,
    onTouchDownDriveButton: () -> Unit,
    onTouchUpDriveButton: () -> Unit,
    onTouchDownUndoButton: () -> Unit,
    onTouchUpUndoButton: () -> Unit
) {
    // The background is painted onto a Box that fills the whole scaffold content.
    // ContentScale.Crop scales the image to cover the box while keeping its aspect ratio, so edges
    // are cut off rather than leaving empty bands. The Box centres its single child, the button
    // row.
    FuSiScaffold(
        modifier = modifier,
        boxContent = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .paint(
                        painterResource(R.drawable.drive_control_background),
                        contentScale = ContentScale.Crop
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The bottom padding adds Spacings.Medium of empty space under the buttons inside
                // the centred row, so the buttons sit half that amount above the true centre. The
                // horizontal padding keeps both buttons clear of the screen edges even though the
                // row fills the width.
                DriveControlRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Spacings.Medium)
                        .padding(bottom = Spacings.Medium),
                    showUndoButton = showUndoButton,
                    parkingEnabled = parkingEnabled,
                    undoEnabled = undoEnabled,
                    parkingButtonText = parkingButtonText,
                    undoButtonText = undoButtonText,
                    parkingButton = parkingButton,
                    undoButton = undoButton,
                    onTouchDownDriveButton = onTouchDownDriveButton,
                    onTouchUpDriveButton = onTouchUpDriveButton,
                    onTouchDownUndoButton = onTouchDownUndoButton,
                    onTouchUpUndoButton = onTouchUpUndoButton

                )
            }
        }
    )
}

/**
 * A composable function that displays a row with a parking button and an optional undo button.
 *
 * @param modifier The modifier to apply to the row.
 * @param showUndoButton Flag indicating whether to show the undo button.
 * @param parkingEnabled Flag indicating whether the parking button is enabled.
 * @param undoEnabled Flag indicating whether the undo button is enabled.
 * @param parkingButtonText The text to display on the parking button.
 * @param undoButtonText The text to display on the undo button.
 * @param parkingButton The button style for the parking button.
 * @param undoButton The button style for the undo button.
 * @param onTouchDownDriveButton The callback function to invoke when the drive button is touched down.
 * @param onTouchUpDriveButton The callback function to invoke when the drive button is touched up.
 * @param onTouchDownUndoButton The callback function to invoke when the undo button is touched down.
 * @param onTouchUpUndoButton The callback function to invoke when the undo button is touched up.
 */
@Composable
private fun DriveControlRow(
    modifier: Modifier,
    showUndoButton: Boolean,
    parkingEnabled: Boolean,
    undoEnabled: Boolean,
    parkingButtonText: String,
    undoButtonText: String,
    parkingButton: BentleyButton,
    undoButton: BentleyButton,
    onTouchDownDriveButton: () -> Unit,
    onTouchUpDriveButton: () -> Unit,
    onTouchDownUndoButton: () -> Unit,
    onTouchUpUndoButton: () -> Unit
) {
    // spacedBy only inserts Spacings.Small between children, so a lone parking button gets no
    // extra gap. CenterVertically lines the buttons up even if their heights differ.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacings.Small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When the flag is false, the undo button is not composed at all and its callbacks can
        // never fire. The parking button's weight of 1 then takes the whole row width. When the
        // flag is true, the two equal weights split the width minus the gap. For example, a 300 dp
        // wide row with an 8 dp gap gives each button 146 dp.
        if (showUndoButton) {
            // Being composed first, the undo button sits at the start of the row, which is the
            // left side in a left-to-right layout. Cancellation is mapped to onTouchUpUndoButton,
            // so the caller cannot tell a cancelled press from a normal release.
            BentleyLongPressButton(
                modifier = Modifier
                    .weight(1.0f)
                    .height(BentleyRpaDimensions.buttonSize),
                type = BentleyRpaLongPressButtonType.TouchUpDownButton(
                    buttonStyle = undoButton,
                    onTouchDown = onTouchDownUndoButton,
                    onTouchUp = onTouchUpUndoButton,
                    onTouchCanceled = onTouchUpUndoButton
                ),
                enabled = undoEnabled,
                text = undoButtonText
            )
        }
        // The parking button is always composed and is wired to the drive callbacks. Its
        // cancellation also calls onTouchUpDriveButton, so an interrupted hold ends the drive
        // press the same way a lift does. The caller's touch-up handler must therefore cope with
        // both cases.
        BentleyLongPressButton(
            modifier = Modifier
                .weight(1.0f)
                .height(BentleyRpaDimensions.buttonSize),
            type = BentleyRpaLongPressButtonType.TouchUpDownButton(
                buttonStyle = parkingButton,
                onTouchDown = onTouchDownDriveButton,
                onTouchUp = onTouchUpDriveButton,
                onTouchCanceled = onTouchUpDriveButton
            ),
            enabled = parkingEnabled,
            text = parkingButtonText
        )
    }
}
