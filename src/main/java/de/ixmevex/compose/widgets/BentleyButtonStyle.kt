/*
 * The types of BentleyButton and the colours each gives its background, border and content for the
 * enabled, pressed and disabled states: Primary is filled, Secondary outlined, Toolbar and Dialog
 * are text-only. A pressed button shows its colour at the theme's medium alpha.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.Indication
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography

sealed class BentleyButton(private val filled: Boolean, private val outlined: Boolean) {
    data object Primary : BentleyButton(filled = true, outlined = true)
    data object Secondary : BentleyButton(filled = false, outlined = true)
    data object Toolbar : BentleyButton(filled = false, outlined = false)
    data object Dialog : BentleyButton(filled = false, outlined = false)

    val indication: Indication get() = ripple()

    @Composable
    private fun stateColor(enabled: Boolean, isPressed: Boolean): Color = when {
        !enabled -> BentleyTheme.colors.disabled
        isPressed -> BentleyTheme.colors.primary.copy(alpha = 0.6f)
        else -> BentleyTheme.colors.primary
    }

    @Composable
    fun backgroundColor(enabled: Boolean, isPressed: Boolean): Color =
        if (filled) stateColor(enabled, isPressed) else Color.Transparent

    @Composable
    fun borderColor(enabled: Boolean, isPressed: Boolean): Color =
        if (outlined) stateColor(enabled, isPressed) else Color.Transparent

    @Composable
    fun contentColor(enabled: Boolean, isPressed: Boolean): Color =
        if (filled) BentleyTheme.colors.onPrimary else stateColor(enabled, isPressed)

    val typography: BentleyTypography
        @Composable get() = when (this) {
            Dialog -> BentleyTypography.buttonTextDialog
            Toolbar -> BentleyTypography.buttonTextSmall
            else -> BentleyTypography.buttonText
        }
}
