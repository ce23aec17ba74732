/*
 * Hosts a compose screen with a toolbar titled from battery_usage_settings_title over the battery
 * usage content (description, and the restricted-usage hint with its settings button). create
 * builds an instance with no arguments.
 */
package uk.co.obtenix.mybentley.rhmi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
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
        ToolbarContent(
            composeString(id = R.string.battery_usage_settings_title),
            content = ComposableSingletonsBatteryUsageSettingsFragmentKt.batteryUsageSettingsContent,
        )
    }

    companion object {
        fun create() = BatteryUsageSettingsFragment()
    }
}
