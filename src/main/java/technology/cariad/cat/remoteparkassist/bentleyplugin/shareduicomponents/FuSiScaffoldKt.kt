/*
 * Lays out up to two full-width content slots stacked in a column, sized from the touch-cell
 * grid's pixel boundaries for the current screen height. The screen size is read once, then each
 * grid boundary is clamped to the scaffold's own bounds in the root, so a slot covers only the
 * part of its band that overlaps the scaffold. The positioning callback stores those bounds in
 * state, so each new layout pass recomposes the scaffold with updated slot heights.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import technology.cariad.cat.remoteparkassist.plugin.util.DeviceDisplaySize
import technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell.TouchCellFuSiGrid

@Composable
fun FuSiScaffold(
    modifier: Modifier,
    boxContent: @Composable BoxScope.() -> Unit = { Box(modifier = Modifier.fillMaxSize()) { } },
    altBoxContent: @Composable BoxScope.() -> Unit = { Box(modifier = Modifier.fillMaxSize()) { } }

) {

    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    val displayMetrics = LocalConfiguration.current
    val density = LocalDensity.current

    // In preview the configuration's screen size is used, otherwise the real display size.
    val windowSize = remember {
        if (isPreview) {
            IntSize(
                with(density) {
                    displayMetrics.screenWidthDp.dp.toPx().toInt()
                },
                with(density) {
                    displayMetrics.screenHeightDp.dp.toPx().toInt()
                }
            )
        } else {
            val displaySize = DeviceDisplaySize.fromContext(context)
            IntSize(displaySize.displayWidthPx, displaySize.displayHeightPx)
        }
    }

    // Holds the scaffold's bounds in root coordinates. Outside preview it starts as an empty rect
    // at the origin, so every boundary clamps to zero and no slot is drawn until the first
    // positioning callback writes real bounds.
    val arg = remember {
        mutableStateOf<Rect>(
            if (isPreview)
                Rect(
                    Offset.Zero,
                    Size(windowSize.width.toFloat(), windowSize.height.toFloat())
                )
            else
                Rect(Offset.Zero, Size.Zero)
        )
    }

    val boxRect = arg
    val screenHeightPx = windowSize.height.toFloat()

    val upperBoundPx = TouchCellFuSiGrid.getFullHeightPx(screenHeightPx)
    // Clamping keeps each boundary inside the scaffold's vertical extent, so no slot reaches
    // beyond it.
    val boxUpperBound = with(density) {
        upperBoundPx.coerceIn(boxRect.value.top, boxRect.value.bottom)
    }

    val stIndex = TouchCellFuSiGrid.getTopAreaHeightPx(screenHeightPx)
    val boxStIndex = with(density) {
        (stIndex).coerceIn(boxRect.value.top, boxRect.value.bottom)
    }

    // Height of the altBoxContent slot, from the top-area boundary down to the full-height
    // boundary. For example, boundaries of 300 and 1800 px with the scaffold spanning 0 to 1600 px
    // give 1600 - 300 = 1300 px, converted to dp.
    val heightSIBox = with(density) {
        (boxUpperBound - boxStIndex).toDp()
    }

    val teSetSIIndex = TouchCellFuSiGrid.getCellAreaHeightPx(screenHeightPx)
    val boxTeSeIIndex = with(density) {
        (teSetSIIndex).coerceIn(boxRect.value.top, boxRect.value.bottom)
    }

    val boxTeSiIndex = TouchCellFuSiGrid.getMiddleAreaHeightPx(screenHeightPx)
    val boxTeSIIndex = with(density) {
        (boxTeSiIndex).coerceIn(boxRect.value.top, boxRect.value.bottom)
    }

    // Height of the boxContent slot is the clamped cell-area boundary minus the clamped
    // middle-area boundary. It is zero or negative when the middle boundary is not above the cell
    // boundary, and then the slot is hidden.
    val heightTeSIBox = with(density) {
        (boxTeSeIIndex - boxTeSIIndex).toDp()
    }

    Box(
        modifier = modifier
            .onGloballyPositioned {

                // Writing the state here re-runs the composable, so the heights above are
                // recomputed from the new bounds.
                arg.value = it.boundsInRoot()


            }

    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally


        ) {

            // boxContent is placed above altBoxContent, and a slot whose height is not positive is
            // left out entirely.
            if (heightTeSIBox > 0.dp) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(heightTeSIBox.coerceAtLeast(0.dp))
                ) {
                    boxContent()
                }
            }

            if (heightSIBox > 0.dp) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(heightSIBox.coerceAtLeast(0.dp))
                ) {
                    altBoxContent()
                }
            }
        }

    }

}
