/*
 * The styles of BentleyButton and the colours each gives its container, outline and content for
 * the enabled, pressed and disabled states: Primary is filled, Secondary outlined, Toolbar and
 * Dialog are text-only. A pressed button shows its colour at the medium alpha.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.Indication
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.ixmevex.bentleyui.theme.BentleyLightAlphas
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography

sealed class BentleyButton(private val filled: Boolean, private val outlined: Boolean) {
    data object Primary : BentleyButton(filled = true, outlined = true)
    data object Secondary : BentleyButton(filled = false, outlined = true)
    data object Toolbar : BentleyButton(filled = false, outlined = false)
    data object Dialog : BentleyButton(filled = false, outlined = false)

    fun indication(): Indication = ripple()

    @Composable
    private fun stateColor(enabled: Boolean, pressed: Boolean): Color = when {
        !enabled -> BentleyTheme.colors.disabledColor
        pressed -> BentleyTheme.colors.primaryColor.copy(alpha = BentleyLightAlphas.MediumAlpha)
        else -> BentleyTheme.colors.primaryColor
    }

    @Composable
    fun containerColor(enabled: Boolean, pressed: Boolean): Color =
        if (filled) stateColor(enabled, pressed) else Color.Transparent

    @Composable
    fun outlineColor(enabled: Boolean, pressed: Boolean): Color =
        if (outlined) stateColor(enabled, pressed) else Color.Transparent

    @Composable
    fun contentColor(enabled: Boolean, pressed: Boolean): Color =
        if (filled) BentleyTheme.colors.onPrimaryColor else stateColor(enabled, pressed)

    @Composable
    fun typography(): BentleyTypography = BentleyTypography.smallBold
}
