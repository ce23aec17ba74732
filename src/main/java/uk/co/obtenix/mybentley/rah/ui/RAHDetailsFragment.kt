/*
 * The auxiliary heating screen the RAH tile opens: a toolbar over tabs with a view pager. The
 * first tab starts heating now, or stops it while it runs; the second programs the departure
 * timers and is left out when the vehicle offers no timer operation. Navigation events with an
 * RAHTarget switch the tab through RAHDetailsFragmentNavigationReceiver.
 */
package uk.co.obtenix.mybentley.rah.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.databinding.FragmentRahDetailsBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rah.ui.quickstart.RAHQuickstartFragment
import uk.co.obtenix.mybentley.rah.ui.quickstop.RAHQuickstopFragment
import uk.co.obtenix.mybentley.rah.ui.timer.RAHTimersFragment
import uk.co.obtenix.mybentley.rah.ui.viewmodel.RAHViewModel
import uk.co.obtenix.mybentley.ui.setupTabTitles

class RAHDetailsFragment : ToolBarViewModelFragment<RAHViewModel>() {

    enum class Tab(val titleRes: Int) {
        QUICK_START(R.string.rah_details_tab_quickstart),
        TIMERS(R.string.rah_details_tab_timers),
    }

    /**
     * The tabs shown, in enum order, so a tab's ordinal is its page index.
     */
    val tabs: List<Tab>
        get() = listOfNotNull(Tab.QUICK_START, Tab.TIMERS.takeIf { viewModel.timersViewModel.createEditViewModel() != null })

    lateinit var viewPager: ViewPager2

    override val titleText: String
        get() = formatString(R.string.rah_details_title)

    fun getPageTitle(position: Int): CharSequence = formatString(tabs[position].titleRes)

    private fun createPage(tab: Tab): Fragment = when (tab) {
        Tab.QUICK_START ->
            if (viewModel.isRunning.value) RAHQuickstopFragment.newInstance(viewModel.quickstopViewModel, viewModel)
            else RAHQuickstartFragment.create(viewModel.quickstartViewModel, viewModel)
        Tab.TIMERS -> RAHTimersFragment.newInstance(requireNotNull(viewModel.timersViewModel.createEditViewModel()))
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRahDetailsBinding.inflate(inflater, container, false)
        val pages = tabs
        viewPager = binding.viewPager
        viewPager.setupTabTitles(
            object : FragmentStateAdapter(this) {
                override fun getItemCount() = pages.size
                override fun createFragment(position: Int) = createPage(pages[position])
            },
            binding.tabLayout,
            RAHDetailsFragmentOnCreateContentView1(this),
        )
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, RAHDetailsFragmentNavigationReceiver(this, this))
        return binding.root
    }

    companion object {
        fun newInstance(viewModel: RAHViewModel): RAHDetailsFragment =
            RAHDetailsFragment().also { it.viewModel = viewModel }
    }
}
