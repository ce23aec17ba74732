/*
 * Hosts the dynamic configuration composable in a fragment. onCreateView returns a view built by
 * composeViewForBaseFragment, and that view renders the screen composable. The screen puts the
 * shared content lambda under a toolbar titled from a string resource, so the debug content gains
 * the standard toolbar layout.
 */
package uk.co.obtenix.mybentley.gem.cms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class DynamicConfigurationDetailFragment : BaseFragment() {
    @Composable
    private fun DynamicConfigurationScreen() {
        ToolbarContent(
            title = composeString(id = R.string.dynamic_configuration_title),
            content = dynamicConfigurationLambda
        )
    }

    private var screenTitle: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        DynamicConfigurationScreen()
    }

    override val title: String? get() = screenTitle

    companion object
}
