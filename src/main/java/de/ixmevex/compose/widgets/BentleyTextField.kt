/*
 * The theme's text field: an optional label above, the hint while the field is empty, an underline
 * and, when errorMessage is given, the message below in the error colour. Input longer than
 * maxLength is not taken.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography

/**
 * Edits are not truncated: one that would make the text longer than maxLength is dropped whole, so
 * with maxLength 4 and value "12", pasting "345" leaves "12" and onValueChange is not called.
 * maxLines of 1 also makes the field single-line.
 */
@Composable
fun BentleyTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    labelText: String? = null,
    hint: String? = null,
    errorMessage: String? = null,
    enabled: Boolean = true,
    maxLength: Int = Int.MAX_VALUE,
    maxLines: Int = Int.MAX_VALUE,
    textStyle: BentleyTypography = BentleyTypography.content,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Input text colour: textPrimary while enabled, the disabled colour otherwise.
    val color = if (enabled) BentleyTheme.colors.textPrimary else BentleyTheme.colors.disabled
    Column(modifier = modifier) {
        // Label is drawn only when labelText is non-null, in subText above the input.
        labelText?.let { BentleyStringText(it, typography = BentleyTypography.subText) }
        // The decoration box draws the hint only while value is empty and a hint is given, then
        // the field itself.
        BasicTextField(
            value = value,
            onValueChange = { if (it.length <= maxLength) onValueChange(it) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            enabled = enabled,
            textStyle = textStyle.withColor(color).textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = maxLines == 1,
            maxLines = maxLines,
            cursorBrush = SolidColor(BentleyTheme.colors.primary),
            decorationBox = { field ->
                if (value.isEmpty() && hint != null) {
                    // Hint uses the input's own typography with the textSecondary colour, so it is
                    // set in the same type as the text that replaces it.
                    BentleyStringText(hint, typography = textStyle.withColor(BentleyTheme.colors.textSecondary))
                }
                field()
            },
        )
        // Any non-null errorMessage turns the underline to the error colour.
        val lineColor = if (errorMessage != null) BentleyTheme.colors.error else BentleyTheme.colors.divider
        // Underline is a 1 dp full-width box below the input.
        Box(Modifier.fillMaxWidth().height(1.dp).background(lineColor))
        // Error message is drawn below the underline in subText with the errorText colour.
        errorMessage?.let { BentleyStringText(it, typography = BentleyTypography.subText.withColor(BentleyTheme.colors.errorText)) }
    }
}
