/*
 * Hosts the data service web form inside the shared web form screen, created with its view model
 * through newInstance. Its title is formatted once when the fragment is constructed, while its
 * progress text is formatted again on every read.
 */
package uk.co.obtenix.mybentley.dataservice.ui

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.DataServiceWebFormViewModel
import uk.co.obtenix.mybentley.webforms.ui.WebFormFragment

class DataServiceWebFormFragment : WebFormFragment<DataServiceWebFormViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(viewModel: DataServiceWebFormViewModel) =
            DataServiceWebFormFragment().withViewModel(viewModel)
    }

    override val title = formatString(R.string.dataServiceTitle)

    override val progressText get() = formatString(R.string.webFormProgress)
}
