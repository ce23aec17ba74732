/*
 * Shows an icon resource and a line of small text side by side across the full width, with a fixed
 * spacer between them.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import de.ixmevex.compose.theme.BentleyTypography

@Composable
fun IconInformationRow(icon: Int, text: String) {
    // Vertical centring keeps the icon level with the text when their heights differ.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BentleyIcon(icon)
        HorizontalSpacerM()
        BentleyStringText(text, typography = BentleyTypography.subText)
    }
}
