/*
 * Provides two thin, full-width linear progress bars in theme colors: an indeterminate one that
 * animates without a value, and a determinate one that fills to a given fraction.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.Spacings

@Composable
fun BentleyLinearProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = BentleyTheme.colors.primaryColor,
    trackColor: Color = BentleyTheme.colors.disabledColor,
) {
    // Width and height are chained after the caller's modifier, so any size the caller set first
    // still takes precedence.
    LinearProgressIndicator(
        modifier =
            modifier
                .fillMaxWidth()
                .height(Spacings.ExtraSmall),
        color = color,
        trackColor = trackColor,
    )
}

/**
 * progress is a fraction where 0f shows an empty track and 1f a full bar; for example, 0.25f fills
 * a quarter of the width.
 */
@Composable
fun BentleyLinearProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color = BentleyTheme.colors.primaryColor,
    trackColor: Color = BentleyTheme.colors.disabledColor,
) {
    // progress is wrapped in a lambda because this Material 3 overload reads the value through a
    // function.
    LinearProgressIndicator(
        progress = { progress },
        modifier =
            modifier
                .fillMaxWidth()
                .height(Spacings.ExtraSmall),
        color = color,
        trackColor = trackColor,
    )
}
