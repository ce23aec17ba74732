/*
 * Shows a Material3 Checkbox with theme colours. The caller owns checked and must change it inside
 * onCheckedChange, because the state is only passed through.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTheme

@Composable
fun BentleyCheckbox(
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: ((Boolean) -> Unit)?,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // Checked and unchecked boxes share the primary colour. All three disabled states share the
    // disabled colour.
    val checkboxColors = CheckboxDefaults.colors(
        checkedColor = BentleyTheme.colors.primary,
        uncheckedColor = BentleyTheme.colors.primary,
        checkmarkColor = BentleyTheme.colors.onPrimary,
        disabledCheckedColor = BentleyTheme.colors.disabled,
        disabledUncheckedColor = BentleyTheme.colors.disabled,
        disabledIndeterminateColor = BentleyTheme.colors.disabled,
    )

    // A null onCheckedChange makes Material3 treat the checkbox as passive, with its state
    // controlled by a parent component.
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = checkboxColors,
        interactionSource = interactionSource,
    )
}
