/*
 * Supplies the composable that the fonts fragment hosts. It is a centred column with one
 * full-width text row for each entry of BentleyTypography.fontMap(), so the styles can be compared
 * side by side.
 */
package uk.co.obtenix.mybentley.gem.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyStringText

// Renders the name of every typography style in that style.
@Composable
fun FontOverview() {
    // spacing16 sets both the outer padding and the gap between rows.
    Column(
        modifier = Modifier.padding(Spacings.spacing16),
        verticalArrangement = Arrangement.spacedBy(Spacings.spacing16),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Rows follow the iteration order of the map that fontMap returns. Each key is the visible
        // label, and its value is the text style applied to that label.
        for ((key, value) in BentleyTypography.entries) {
            BentleyStringText(
                key,
                modifier = Modifier
                    .fillMaxWidth(),
                typography = value
            )
        }
    }
}
