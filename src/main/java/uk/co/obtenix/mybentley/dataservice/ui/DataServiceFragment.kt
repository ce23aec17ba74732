/*
 * Shows the data service introduction screen for one vehicle and opens the data service web form
 * in a separate activity when its button is pressed. The view model must be set through
 * newInstance before the view is created. It is held through restorableState and supplies both the
 * vehicle identifier shown in the description and the support URI handed to the web form.
 */
package uk.co.obtenix.mybentley.dataservice.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import de.ixmevex.compose.widgets.BentleyBasicContent
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.DataServiceViewModel
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.DataServiceWebFormViewModel
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

class DataServiceFragment : BaseFragment() {

    companion object {
        fun newInstance(viewModel: DataServiceViewModel) =
            DataServiceFragment().apply { this.viewModel = viewModel }
    }

    override val title: String = getAppString(R.string.dataServiceTitle)

    /**
     * The state key includes the view model class name, giving "viewModel<DataServiceViewModel>".
     */
    private var viewModel: DataServiceViewModel by restorableState("viewModel<${DataServiceViewModel::class.simpleName}>")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        bentleyComposeViewForBaseFragment(inflater) { RenderContent() }

    @Composable
    private fun RenderContent() {
        ToolbarContent(composeString(R.string.dataServiceHeader)) {
            RenderBody()
        }
    }

    @Composable
    private fun RenderBody() {
        // The vehicle identifier is formatted into the description text, and the button's only
        // action is opening the web form.
        BentleyBasicContent(composeString(R.string.dataServiceDescription, viewModel.vehicleIdentifier),
            buttonTitle = composeString(R.string.dataServiceButton),
            onButtonClick = { openWebForm() }
        )
    }

    private fun openWebForm() {
        // When the fragment has no activity, activity is null and the click does nothing.
        activity?.run {
            // Each click builds a new web form view model from the current support URI. The
            // fragment class tells WebViewActivity which form screen to host.
            WebViewActivity.startFragment(
                this,
                DataServiceWebFormFragment::class.java,
                DataServiceWebFormViewModel(viewModel.supportUri)
            )
        }
    }
}
