/*
 * Shows a Compose screen inside a toolbar titled from a string resource, with a scrollable column
 * that is centred horizontally. The view model lives in a restorable-state property, and the
 * column content reads it on each composition. getTitle reports the fragment's own title field
 * instead of the toolbar text.
 */
package uk.co.obtenix.mybentley.gem.push

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.Spacings
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class PushNotificationTestFragment : BaseFragment() {

    companion object

    /**
     * The state key is built from the view model's simple class name, giving
     * "viewModel<PushNotificationsTestViewModel>".
     */
    var viewModel by restorableState<PushNotificationsTestViewModel>(
        "viewModel<${PushNotificationsTestViewModel::class.simpleName}>"
    )

    private var fragmentTitle: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = bentleyComposeViewForBaseFragment(inflater) {

        ToolbarContent(
            title = composeString(R.string.push_notification_test_title)
        ) {
            Content()
        }

    }

    @Composable
    private fun Content() {

        // Padding comes after verticalScroll, so it sits inside the scrolling area.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacings.spacing16),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Reads the delegated view model; the block emits no UI.
            viewModel.run {
            }

        }

    }

    /**
     * Returns fragmentTitle, not the toolbar's string resource.
     */
    override val title: String? get() {
        return fragmentTitle
    }

}
