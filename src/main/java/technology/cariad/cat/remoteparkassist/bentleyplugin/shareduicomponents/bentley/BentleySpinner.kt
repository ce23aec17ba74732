/*
 * Wraps the Material 3 CircularProgressIndicator and picks the determinate or indeterminate
 * overload depending on whether progress is null. Both branches pass the same modifier, color,
 * stroke and track.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RPATheme

/**
 * Circular spinner/progress indicator using Material 3 [CircularProgressIndicator].
 * Supports both determinate (provide [progress]) and indeterminate (omit [progress]) modes.
 *
 * @param modifier optional modifier, typically used to fill space.
 * @param strokeWidth width of the progress arc.
 * @param color color of the progress arc.
 * @param trackColor color of the background track.
 * @param progress progress value for determinate mode; omit for indeterminate.
 */
@Composable
internal fun BentleySpinner(
    modifier: Modifier = Modifier,
    strokeWidth: Dp = 2.dp,
    color: Color = RPATheme.colorScheme.foreground.primary,
    trackColor: Color = RPATheme.colorScheme.background.primary,
    progress: Float? = null,
) {
    // A null progress selects the indeterminate overload, which animates continuously by itself.
    if (progress == null) {
        CircularProgressIndicator(
            modifier = modifier,
            color = color,
            strokeWidth = strokeWidth,
            trackColor = trackColor,
        )
    } else {
        // Progress is passed as a lambda that the indicator reads when drawing. Material expects
        // values from 0 to 1, where 1 is a full ring.
        CircularProgressIndicator(
            progress = { progress },
            modifier = modifier,
            color = color,
            strokeWidth = strokeWidth,
            trackColor = trackColor,
        )
    }
}
