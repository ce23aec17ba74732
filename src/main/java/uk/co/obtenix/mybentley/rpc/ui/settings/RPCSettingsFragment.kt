/*
 * Shows the RPC settings as a Compose screen inside a BaseFragment. A toolbar titled from a string
 * resource wraps a full-width, padded column on the theme background, which renders RPCSettings
 * for the held view model. The view model is kept through restorableState, and newInstance assigns
 * it, so instances should be created there before the view is built.
 */
package uk.co.obtenix.mybentley.rpc.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.VerticalSpacerS
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel.RPCSettingsViewModel
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class RPCSettingsFragment : BaseFragment() {
    override var title: String? = null

    /**
     * Delegated to restorableState under a key built from a fixed prefix and the view model
     * class's simple name.
     */
    private var viewModel: RPCSettingsViewModel by restorableState("viewModel<${RPCSettingsViewModel::class.simpleName}>")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForBaseFragment(inflater) {
            // The toolbar text comes from the settings title resource, not from the title field
            // that getTitle returns.
            ToolbarContent(composeString(R.string.rpc_settings_title)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(BentleyTheme.colors.backgroundColor)
                        .padding(Spacings.spacing16),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Adds a small gap between the column's top padding and the settings content.
                    VerticalSpacerS()

                    RPCSettings(viewModel)
                }
            }
        }

    companion object {
        fun newInstance(viewModel: RPCSettingsViewModel) = RPCSettingsFragment().apply {
            this.viewModel = viewModel
        }
    }
}
