/*
 * Base for fragments that show car timers and can present the SPIN flow, with subclasses supplying
 * the view model type. It offers a shared composable for the timers-disabled state: an empty
 * screen with a fixed image and the given title.
 */
package uk.co.obtenix.mybentley.carremote.ui

import androidx.compose.runtime.Composable
import de.ixmevex.compose.widgets.BentleyEmptyScreen
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.spin.ui.SPINFlowPresenting

abstract class CarRemoteTimersFragment<VM : AndroidViewModel> : AppViewModelFragment<VM>(),
    SPINFlowPresenting {
    /**
     * Shows the given title with an image when the timers are disabled.
     */
    @Composable
    fun RDTTimersDisabledContent(title: String) {
        BentleyEmptyScreen(
            title = title,
            iconRes = R.drawable.ic_timers_disabled
        )
    }
}
