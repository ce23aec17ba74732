/*
 * Draws a grid of touch cells over two horizontal strips at the bottom of the available space. The
 * grid composable lays out a BoxWithConstraints whose content lambda is held here. That lambda
 * reads the box's maximum size and hands it to a Canvas, which calls drawGrid on each draw pass.
 * Strip heights and cell geometry all come from TouchCellFuSiGrid, computed from the box size in
 * pixels.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fusigrid

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.theme.RPATheme
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.TouchCellFuSiGrid

/**
 * Holds the composable lambdas as single shared instances, so callers pass the same lambda object
 * on every recomposition.
 */
internal object ComposableSingletonsFuSiGridKt {
    internal val boxWithConstraintsLambda: @Composable BoxWithConstraintsScope.() -> Unit =
        @Composable { boxConstraintsContent(this) }

    internal val fuSiGridLambda: @Composable () -> Unit = @Composable { fuSiGridContent() }

    @Composable
    private fun fuSiGridContent() {
        FuSiGrid(modifier = Modifier.fillMaxSize())
    }

    @Composable
    private fun boxConstraintsContent(boxScope: BoxWithConstraintsScope) {
        // Max constraints are read in composition and captured by the draw lambda; the canvas then
        // fills exactly this size.
        val widthDp = boxScope.maxWidth
        val heightDp = boxScope.maxHeight
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = {
                drawGrid(
                    heightDp = heightDp,
                    widthDp = widthDp,
                    canvas = this
                )
            }
        )
    }

    /**
     * Painting order matters: both strips are filled first and the grid outlines and labels are
     * drawn on top of them.
     */
    private fun drawGrid(
        heightDp: Dp,
        widthDp: Dp,
        canvas: DrawScope
    ) {
        canvas.run {
            val lowerStripHeightPx = TouchCellFuSiGrid.getLowerStripHeightPx(deviceDisplayHeightPx = heightDp.toPx())
            val bottomStripHeightPx = TouchCellFuSiGrid.getBottomStripHeightPx(deviceDisplayHeightPx = heightDp.toPx())
            // Strips stack upward from the box bottom: with a box 800 dp tall, a lower strip of
            // 100 dp and a bottom strip of 50 dp, the lower strip spans 700–800 dp and the bottom
            // strip 650–700 dp.
            val lowerLimit = heightDp - lowerStripHeightPx.toDp()
            val upperLimit = lowerLimit - bottomStripHeightPx.toDp()
            // draw bottom strip
            drawRect(
                color = RPATheme.Color.ErrorDisabled,
                topLeft = Offset(0f, upperLimit.toPx()),
                size =
                    Size(
                        widthDp.toPx(),
                        bottomStripHeightPx
                    )
            )
            // draw lower strip
            drawRect(
                color = RPATheme.Color.PrimaryDisabled,
                topLeft = Offset(0f, lowerLimit.toPx()),
                size =
                    Size(
                        width = widthDp.toPx(),
                        lowerStripHeightPx
                    )
            )
            // draw grid
            TouchCellFuSiGrid(
                deviceDisplayWidthPx = widthDp.toPx(),
                deviceDisplayHeightPx = heightDp.toPx()
            ).cells.forEach { cell ->
                drawRect(
                    color = RPATheme.Color.PrimaryDisabled,
                    topLeft = Offset(cell.topLeftPointPx.x, cell.topLeftPointPx.y),
                    size = Size(width = cell.widthPx, height = cell.heightPx),
                    style = Stroke(width = 1f)
                )
                // Each cell is labelled with its (x,y) index; the paint centres the text
                // horizontally, and the y coordinate is the text baseline at the cell's vertical
                // midpoint.
                drawContext.canvas.nativeCanvas.drawText(
                    "(${cell.cellIndexX},${cell.cellIndexY})",
                    cell.topLeftPointPx.x + cell.widthPx / 2,
                    cell.topLeftPointPx.y + cell.heightPx / 2,
                    getPaint()
                )
            }
        }
    }
}
