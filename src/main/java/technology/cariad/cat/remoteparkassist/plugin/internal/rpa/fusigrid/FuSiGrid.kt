/*
 * Hosts the cell grid in a full-size black box and supplies the text paint for its cell labels.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fusigrid

import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.theme.RPATheme

@Composable
internal fun FuSiGrid(modifier: Modifier) {
    // BoxWithConstraints gives the shared lambda its max width and height, which size the grid.
    BoxWithConstraints(
        modifier = modifier.background(Color.Black),
        content = ComposableSingletonsFuSiGridKt.boxWithConstraintsLambda
    )
}

/**
 * Returns a new Paint on each call: 32 px text, centred on the x coordinate, in the theme's brand
 * colour.
 */
internal fun getPaint() =
    Paint().apply {
        textAlign = Paint.Align.CENTER
        textSize = 32f
        color = RPATheme.Color.Brand.toArgb()
    }
