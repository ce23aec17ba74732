/*
 * Wraps the Material 3 Switch so every toggle uses theme-supplied thumb, track and border colors
 * for its checked, unchecked and disabled states, and tells accessibility services its role and an
 * On/Off state. The caller owns the checked value. The composable only reads it and forwards taps
 * through onCheckedChange, so the switch changes only when the caller recomposes it with a new
 * value.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

import de.ixmevex.compose.theme.BentleyTheme

/**
 * A null onCheckedChange leaves the switch display-only. The default interactionSource is
 * remembered at this call site, so press and focus state survive recomposition; pass one in to
 * observe those interactions from outside.
 */
@Composable
public fun BentleySwitch(
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: ((Boolean) -> Unit)?,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // mergeDescendants = true folds the switch and its children into one accessibility node, so
    // the role and the On/Off text are announced together.
    val modifierWithSemantics = modifier.semantics(mergeDescendants = true) {
        role = Role.Switch
        stateDescription = if (checked) {
            "On"
        } else {
            "Off"
        }
    }

    // Enabled borders reuse the track color so the outline blends into the track; the disabled
    // borders get Color.Unspecified instead of a theme color.
    val colors = SwitchDefaults.colors(
        checkedThumbColor = BentleyTheme.colors.switchThumbChecked,
        checkedTrackColor = BentleyTheme.colors.switchTrackChecked,
        checkedBorderColor = BentleyTheme.colors.switchTrackChecked,
        uncheckedThumbColor = BentleyTheme.colors.switchThumbUnchecked,
        uncheckedTrackColor = BentleyTheme.colors.switchTrackUnchecked,
        uncheckedBorderColor = BentleyTheme.colors.switchTrackUnchecked,
        disabledCheckedThumbColor = BentleyTheme.colors.switchThumbCheckedDisabled,
        disabledCheckedTrackColor = BentleyTheme.colors.switchTrackCheckedDisabled,
        disabledCheckedBorderColor = Color.Unspecified,
        disabledUncheckedThumbColor = BentleyTheme.colors.switchThumbUncheckedDisabled,
        disabledUncheckedTrackColor = BentleyTheme.colors.switchTrackUncheckedDisabled,
        disabledUncheckedBorderColor = Color.Unspecified,
    )

    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifierWithSemantics,
        enabled = enabled,
        colors = colors,
        interactionSource = interactionSource,
    )
}
