/*
 * Text in the theme's type: BentleyStringText draws a string in a BentleyTypography (upper-cased
 * when the typography asks for capitals); ClickableText draws a label that calls onClick when
 * tapped, as banner actions and links use it.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import de.ixmevex.compose.theme.BentleyTypography

@Composable
fun BentleyStringText(
    text: String,
    modifier: Modifier = Modifier,
    typography: BentleyTypography = BentleyTypography.content,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
) {
    BasicText(
        text = if (typography.allCaps) text.uppercase() else text,
        modifier = modifier,
        style = typography.textStyle.merge(textAlign = textAlign),
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}

@Composable
fun ClickableText(
    text: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    typography: BentleyTypography = BentleyTypography.label,
) {
    BentleyStringText(
        text = text.orEmpty(),
        modifier = modifier.clickable(role = Role.Button, onClick = onClick),
        typography = typography,
    )
}
