/*
 * Hosts a compose screen with a toolbar titled from battery_usage_settings_title and an empty
 * body. create builds an instance with no arguments.
 */
package uk.co.obtenix.mybentley.rhmi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class BatteryUsageSettingsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent(composeString(id = R.string.battery_usage_settings_title)) {
            // The Column has no children, so only the toolbar and its title appear.
            Column {
            }
        }
    }

    companion object {
        fun create() = BatteryUsageSettingsFragment()
    }
}
