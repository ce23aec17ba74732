/*
 * Shows a details screen naming the vehicles that use Bluetooth services. The view is a Compose
 * tree inside a titled toolbar. It shows a fixed description, then a line whose format argument
 * comes from getBluetoothVehicleNames, which reads the current account's vehicles when the content
 * composes.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerL
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bluetooth.hasActiveRpaService
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class BluetoothServicesDetailsFragment : BaseFragment() {

    /**
     * newInstance takes no arguments, so the screen needs no bundle. All of its data comes from
     * LoginManager.
     */
    companion object {
        fun newInstance() = BluetoothServicesDetailsFragment()
    }

    /**
     * Safe calls walk from the account to its vehicle manager and then to its vehicle list, so any
     * missing link makes the result null rather than a string. Otherwise only vehicles where
     * hasActiveRpaService is true are kept, and their names are joined. For example, two matching
     * vehicles named A and B give "A, B", and no matching vehicles give an empty string.
     */
    fun getBluetoothVehicleNames(): String? =
        LoginManager.currentUserAccount?.vehicleManager?.vehicles?.filter {
            it.hasActiveRpaService()
        }?.map { it.displayName }?.joinToString(", ")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): ComposeView = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent(
            title = composeString(R.string.bluetooth_services_details_title),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(
                    horizontal = Spacings.spacing16,
                    vertical = Spacings.spacing36,
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                BentleyStringText(
                    text = composeString(R.string.bluetooth_services_details_description),
                    typography = BentleyTypography.labelLight,
                    textAlign = TextAlign.Center,
                )

                VerticalSpacerL()

                // The joined names, or null, are passed as the format argument of the vehicles
                // string resource. The lookup runs again each time this content composes.
                BentleyStringText(
                    text = composeString(R.string.bluetooth_services_details_vehicles, getBluetoothVehicleNames()),
                    typography = BentleyTypography.subText,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
