/*
 * Hosts the Compose country selector inside a fragment. Instances come from create, which puts the
 * view model into a restorableState-delegated property. onCreateView then builds a Compose view
 * and passes both the fragment and that view model to CountrySelector.
 */
package uk.co.obtenix.mybentley.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.login.ui.viewmodel.CountrySelectorViewModel
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment

class CountrySelectorFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return bentleyComposeViewForBaseFragment(inflater) {
            CountrySelector(viewModel = viewModel)
        }
    }

    /**
     * onCreateView reads this property, so it must be assigned before the view is built, as create
     * does.
     */
    private var viewModel by restorableState<CountrySelectorViewModel>("viewModel")

    companion object {

        // Use this instead of the bare constructor, which leaves viewModel unassigned.
        fun create(viewModel: CountrySelectorViewModel): CountrySelectorFragment {
            return CountrySelectorFragment().apply {
                this.viewModel = viewModel
            }
        }
    }

}
