/*
 * Hosts a given content fragment inside an RPA container bound to an RPAViewModel. create attaches
 * the view model and stores the content fragment. onCreateView inflates the layout, places that
 * fragment in the child container and starts observing the connection impediment, which calls
 * presentFragment on every emission. While the fragment is started, view-model refresh is
 * suspended.
 */
package uk.co.obtenix.mybentley.rpa.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.ixmevex.bindables.asFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentRpaBinding
import uk.co.obtenix.mybentley.rpa.ui.viewmodel.RPAViewModel

class RPAFragment : AppViewModelFragment<RPAViewModel>() {

    companion object {
        fun create(
            rpaViewModel: RPAViewModel,
            fragment: Fragment
        ) = RPAFragment().withViewModel(rpaViewModel).apply {
            setContentFragment(fragment)
        }
    }

    override val title: String? = null

    private var contentFragment: Fragment? = null

    /**
     * True while the fragment is started, the span in which view-model refresh is suspended.
     */
    private var isSuspended = false

    private fun observeConnectionImpediment() {
        viewModel.connectionStateViewModel.connectionImpediment.asFlow()
            .onEach {
                presentFragment()
            }.launchIn(this)
    }

    /**
     * While a connection impediment stands (Bluetooth or location off, a permission or the
     * agreement missing), the setup flow is shown over the plugin so the user can fix it; it is
     * not stacked twice.
     */
    private fun presentFragment() {
        val model = viewModel.connectionStateViewModel
        if (model.connectionImpediment.value != null && !isFragmentShowing(RPASetupFlowFragment::class.java)) {
            presentFragmentModally(RPASetupFlowFragment.newInstance(viewModel, model))
        }
    }

    fun setContentFragment(fragment: Fragment?) {
        contentFragment = fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRpaBinding.inflate(inflater, container, false)

        // With no content fragment set, the container stays empty.
        contentFragment?.let {
            childFragmentManager.beginTransaction()
                .replace(binding.container.id, it)
                .commit()
        }

        // Launches a new collector on each onCreateView call.
        observeConnectionImpediment()

        return binding.root
    }

    //region Lifecycle
    override fun onStart() {
        super.onStart()
        // The flag is set before refresh is suspended and cleared only after refresh resumes in
        // onStop, so it spans the whole suspended period.
        isSuspended = true
        viewModel.suspendRefresh()
    }

    override fun onStop() {
        super.onStop()
        viewModel.resumeRefresh()
        isSuspended = false
    }
    //endregion
}
