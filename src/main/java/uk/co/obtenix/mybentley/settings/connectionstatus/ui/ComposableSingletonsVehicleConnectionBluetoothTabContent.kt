/*
 * Holds one shared composable lambda that shows the Bluetooth preconditions status message in the
 * theme's information-text colour. UI tests can find it by the
 * vehicle_connection_bluetooth_preconditions_status tag. Being internal and top-level, it is
 * reused across this module.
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

internal val statusLambda: @Composable () -> Unit = {
    BentleyStringText(
        text = composeString(R.string.vehicle_connection_bluetooth_preconditions_status),
        typography = BentleyTypography.labelLight.withColor(BentleyTheme.colors.informationText),
        modifier = Modifier.testTag("vehicle_connection_bluetooth_preconditions_status"),
    )
}
