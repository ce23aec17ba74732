/*
 * Shows a toolbar screen for remote vehicle tracking with one button that opens the phone dialler
 * on the view model's phone number. newInstance sets the view model after construction, and it is
 * kept in a restorable state delegate. The fragment reads it only when the button is clicked.
 */
package uk.co.obtenix.mybentley.rvt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import de.ixmevex.compose.widgets.BentleyBasicContent

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.remotevehicletracking.RVTViewModel
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class RVTDetailsFragment : BaseFragment() {
    override val title = getStringWithArgs(R.string.rvt_details_title)

    /**
     * The delegate key embeds the view model's qualified class name; newInstance assigns this
     * property right after construction.
     */
    var viewModel: RVTViewModel by restorableState("viewModel<${RVTViewModel::class.qualifiedName}>")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        bentleyComposeViewForBaseFragment(inflater) {
            ToolbarContent(
                title = composeString(id = R.string.rvt_details_toolbar_title),
            ) {
                // The phone number is read and trimmed at click time. ACTION_DIAL with a tel: URI
                // opens the dialler with the number filled in rather than placing the call.
                BentleyBasicContent(
                    content = composeString(R.string.rvt_details_content_title),
                    buttonTitle = composeString(R.string.rvt_details_call_button),
                    onButtonClick = {
                        val phone = viewModel.phoneNumber.value.trim()
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                        startActivity(callIntent)
                    },
                )
            }
        }

    companion object {
        /**
         * Builds the fragment with its no-argument constructor and then sets the view model, so
         * construction stays separate from state setup.
         */
        fun newInstance(viewModel: RVTViewModel) =
            RVTDetailsFragment().apply {
                this.viewModel = viewModel
            }
    }
}
