/*
 * Hosts the Cubic data plans web form inside the shared web form screen, with its view model
 * attached through newInstance. It shows no title, and its progress text is formatted again on
 * every read.
 */
package uk.co.obtenix.mybentley.dataservice.ui

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.dataservice.ui.viewmodel.CubicDataPlansWebFormViewModel
import uk.co.obtenix.mybentley.webforms.ui.WebFormFragment

class CubicDataPlansWebFormFragment : WebFormFragment<CubicDataPlansWebFormViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(viewModel: CubicDataPlansWebFormViewModel) =
            CubicDataPlansWebFormFragment().withViewModel(viewModel)
    }

    override val title: String? = null

    override val progressText get() = formatString(R.string.webFormProgress)
}
