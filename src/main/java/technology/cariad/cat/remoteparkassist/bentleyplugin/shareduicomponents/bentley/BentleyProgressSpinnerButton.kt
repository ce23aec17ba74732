/*
 * Draws a square press target, sized panelHeight by panelHeight, that stacks three things: an
 * optional spinner ring, an optional background layer and a centered icon. Touch callbacks and the
 * enabled flag go to pressActionProvider. Of the three parameters its content lambda receives,
 * only the third is used, as the modifier on the outer box. Children of the box draw in
 * declaration order, so the spinner sits at the back and the icon on top.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import de.ixmevex.bentleyui.theme.Spacings
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaDimensions

/**
 * Press-action composable with a progress spinner, background [layer], and [icon].
 *
 * @param showSpinner whether to show the progress spinner.
 * @param progress spinner progress; null for indeterminate.
 * @param colors spinner arc and track colors.
 * @param layer optional background layer behind the icon.
 * @param iconScale scale applied to half the available width to pad the icon.
 * @param icon icon configuration (painter + tint).
 */
@Composable
internal fun BentleyProgressSpinnerButton(
    modifier: Modifier,
    enabled: Boolean,
    showSpinner: Boolean,
    progress: Float?,
    icon: ProgressSpinnerButtonIcon,
    colors: ProgressSpinnerButtonColor,
    layer: ProgressSpinnerButtonBackgroundLayer? = null,
    iconScale: Float,
    onTouchDown: () -> Unit,
    onTouchUp: () -> Unit,
    onTouchCanceled: () -> Unit,
) {
    PressActionProvider(
        modifier = modifier,
        enabled = enabled,
        onTouchDown = onTouchDown,
        onTouchUp = onTouchUp,
        onTouchCanceled = onTouchCanceled,
    ) { _, _, clickableModifier ->
        val dims = BentleyRpaDimensions
        BoxWithConstraints(modifier = clickableModifier.size(dims.panelHeight, dims.panelHeight)) {
            if (showSpinner) {
                // The spinner fills the box, and aspectRatio(1f) keeps the ring circular. A null
                // progress makes it indeterminate.
                BentleySpinner(
                    modifier = Modifier.fillMaxSize().aspectRatio(1f),
                    strokeWidth = Spacings.ExtraExtraSmall,
                    color = colors.spinnerColor,
                    trackColor = colors.trackColor,
                    progress = progress,
                )
            }
            if (layer != null) {
                val layerModifier = Modifier
                    .fillMaxSize()
                    .padding(layer.padding)
                    .background(layer.color, layer.shape)
                // The base color and the optional overlay share layer.shape. The overlay is
                // painted as a second background above the base color, so a translucent overlay
                // tints it.
                Box(
                    modifier = layer.overlay?.let {
                        layerModifier.background(it, layer.shape)
                    } ?: layerModifier
                )
            }
            // The padding comes from the box's maxWidth constraint. For example, a 64dp width with
            // iconScale 0.5 gives 64 × 0.5 × 0.5 = 16dp on each side, which leaves a 32dp icon
            // area. An iconScale of 1 would leave no space at all.
            val iconPadding = maxWidth * 0.5f * iconScale
            BentleyIcon(
                modifier = Modifier
                    .padding(iconPadding)
                    .let {
                        // The background painter is applied after the padding, so it draws only
                        // inside the inset area. With no background painter, the modifier chain
                        // passes through unchanged.
                        icon.iconBackgroundPainter?.let { painter ->
                            it.paint(painter)
                        } ?: it
                    }
                    .fillMaxSize()
                    .align(Alignment.Center)
                    .aspectRatio(1f),
                painter = icon.iconPainter,
                color = icon.iconTint,
            )
        }
    }
}
