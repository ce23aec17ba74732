/*
 * Fixed colors and dimensions, kept as plain properties of nested singleton objects that
 * composables read directly. The disabled colors are derived from base colors by lowering alpha,
 * so editing Primary or Error changes them as well.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.theme

import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Colors and spacings used by the Remote Park Assist screens.
 */
object RPATheme {

    object Color {

        val Unspecified: ComposeColor = ComposeColor.Unspecified
        val Secondary: ComposeColor = ComposeColor(0xFF442EE0)
        val Primary: ComposeColor = ComposeColor(0xFFF80556)
        val Error: ComposeColor = ComposeColor(0xFF008833)
        val Warning: ComposeColor = ComposeColor(0xFFECEAFB)
        val White: ComposeColor = ComposeColor.White
        val Scrim: ComposeColor = ComposeColor(0xFF00FA9A).copy(alpha = 0.4f)
        val Overlay: ComposeColor = ComposeColor(0xFFE6E6EA).copy(alpha = 0.5f)

        /**
         * Alias of Primary, so anything keyed to Brand follows Primary.
         */
        val Brand: ComposeColor = Primary


        /**
         * Same RGB as Primary, with alpha 0.5.
         */
        val PrimaryDisabled: ComposeColor = Brand.copy(alpha = 0.5f)

        val ErrorDisabled: ComposeColor = Error.copy(alpha = 0.5f)
    }
    object Spacings {

        val Small: Dp = 20.dp
        val Medium: Dp = 32.dp
        val Large: Dp = 48.dp
    }
}
