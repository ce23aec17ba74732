/*
 * Trailing warning icon of a settings row whose system setting still needs the user's attention,
 * drawn in the theme's error colour.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import androidx.compose.runtime.Composable
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.widgets.BentleyIcon
import uk.co.obtenix.mybentley.R

@Composable
fun UiSettingsWarningIcon() {
    BentleyIcon(
        id = R.drawable.ic_error,
        tint = BentleyTheme.colors.error
    )
}
