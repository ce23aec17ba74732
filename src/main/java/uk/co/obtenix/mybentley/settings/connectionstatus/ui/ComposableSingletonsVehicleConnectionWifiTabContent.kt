/*
 * Holds one shared composable lambda that explains the background permission the vehicle
 * connection needs. It uses the light label style recoloured with the theme's information-text
 * colour. Its test tag has a textview_ prefix, unlike the Bluetooth status lambda's tag, so tests
 * must match it exactly.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.widgets.BentleyStringText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.composeString

internal val backgroundPermissionLambda: @Composable () -> Unit = {
    BentleyStringText(
        text = composeString(R.string.vehicle_connection_in_background_permission_information),
        typography = BentleyTypography.labelLight.withColor(BentleyTheme.colors.informationText),
        modifier = Modifier.testTag("textview_information_vehicle_connection_in_background_permission"),
    )
}
