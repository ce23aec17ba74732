/*
 * The RBC screen: a tab row over a pager of the charge state and, when the car allows departure
 * timers, the charging timers, both working on the one RBCViewModel. Navigation events aimed at an
 * RBC tab are turned into a page switch by RBCDetailsAppNavigationReceiver, bound for the view's
 * lifetime.
 */
package uk.co.obtenix.mybentley.rbc.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentRbcDetailsBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rbc.ui.viewmodel.RBCViewModel
import uk.co.obtenix.mybentley.util.kotlin.getAppString

/**
 * Recomputes tabs() on every call, and the adapter's count, each created page and getPageTitle all
 * call it. All three therefore follow the service's current isDepartureAllowed answer. Both pages
 * get the same view model, so they share its state. The pager reference is held only from
 * onCreateContentView to onDestroyView. The navigation receiver is bound in onViewCreated, after
 * the pager exists.
 */
class RBCDetailsFragment : ToolBarViewModelFragment<RBCViewModel>() {

    /**
     * Entry order is the pager order; when TIMERS is filtered out, CHARGE_STATE is the only page
     * at index 0.
     */
    enum class Tab(@StringRes val titleResource: Int) {
        CHARGE_STATE(R.string.rbc_tab_charge_state),
        TIMERS(R.string.rbc_tab_timers)
    }

    companion object {
        fun newInstance(viewModel: RBCViewModel): RBCDetailsFragment = RBCDetailsFragment().withViewModel(viewModel)

        /**
         * The tabs the fragment's car offers, in pager order.
         */
        fun tabs(fragment: RBCDetailsFragment): List<Tab> =
            Tab.entries.filter { it != Tab.TIMERS || fragment.viewModel.rbcService.isDepartureAllowed() }
    }

    override val titleText: String
        get() = getAppString(R.string.rbc_title)

    private var pager: ViewPager2? = null

    val viewPager: ViewPager2
        get() = requireNotNull(pager)

    /**
     * The position indexes the current tabs(this); without departure timers, only position 0 is
     * valid and position 1 throws IndexOutOfBoundsException.
     */
    fun getPageTitle(position: Int): CharSequence = getAppString(tabs(this)[position].titleResource)

    private fun createPage(tab: Tab): Fragment = when (tab) {
        Tab.CHARGE_STATE -> RBCChargeStateFragment.create(viewModel)
        // The timers page gets only the timers child view model, not the whole RBCViewModel.
        Tab.TIMERS -> RBCTimersFragment.newInstance(viewModel.timersViewModel)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRbcDetailsBinding.inflate(inflater, container, false)
        binding.pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabs(this@RBCDetailsFragment).size
            override fun createFragment(position: Int) = createPage(tabs(this@RBCDetailsFragment)[position])
        }
        // Stored after the adapter is set, so viewPager never returns a pager without pages.
        pager = binding.pager
        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            tab.text = RBCDetailsPageTitle(this)(position)
        }.attach()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The receiver is given this fragment and is tied to viewLifecycleOwner, so it stops when
        // the view is destroyed.
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, RBCDetailsAppNavigationReceiver(this, this))
    }

    override fun onDestroyView() {
        // Cleared before super.onDestroyView, after which viewPager throws until the next
        // onCreateContentView.
        pager = null
        super.onDestroyView()
    }
}
