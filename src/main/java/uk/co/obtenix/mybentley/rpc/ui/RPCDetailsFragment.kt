/*
 * The RPC screen: a tab row over a pager of the pages the car offers, Quick start and Timers, all
 * working on the one RPCViewModel. While climatisation runs the first page is Quick stop instead
 * of Quick start, and it is swapped whenever the busy state changes. The Timers tab shows only
 * when the car has no timer-tab switch-off. Navigation events aimed at an RPC tab are turned into
 * a page switch by NavigationEventReceiver, bound for the view's lifetime.
 */
package uk.co.obtenix.mybentley.rpc.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import de.ixmevex.bindables.addLifecycleObserver
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentRpcDetailsBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.rpc.ui.quickstart.RPCQuickStartFragment
import uk.co.obtenix.mybentley.rpc.ui.quickstop.RPCQuickStopFragment
import uk.co.obtenix.mybentley.rpc.ui.timer.RPCTimersFragment
import uk.co.obtenix.mybentley.rpc.ui.viewmodel.RPCViewModel
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class RPCDetailsFragment : ToolBarViewModelFragment<RPCViewModel>() {

    enum class Tab(@StringRes val titleResource: Int) {
        QUICKSTART(R.string.rpc_tab_quickstart),
        TIMERS(R.string.rpc_tab_timers)
    }

    companion object {
        // Item id of the Quick stop page, apart from the tabs' ordinals.
        private const val QUICKSTOP_ITEM_ID = 100L

        fun newInstance(viewModel: RPCViewModel): RPCDetailsFragment = RPCDetailsFragment().withViewModel(viewModel)
    }

    override val titleText: String
        get() = getAppString(R.string.carRemoteMenuItemFragmentRPCTitle)

    private var pager: ViewPager2? = null

    val viewPager: ViewPager2
        get() = requireNotNull(pager)

    fun availablePages(): List<Tab> = Tab.entries.filter { it != Tab.TIMERS || viewModel.isTimerTabAvailable }

    fun getPageTitle(position: Int): CharSequence = getAppString(availablePages()[position].titleResource)

    private fun itemId(tab: Tab): Long =
        if (tab == Tab.QUICKSTART && viewModel.busyBindable.value) QUICKSTOP_ITEM_ID else tab.ordinal.toLong()

    private fun createPage(tab: Tab): Fragment = when (tab) {
        Tab.QUICKSTART -> if (viewModel.busyBindable.value) RPCQuickStopFragment.newInstance(viewModel)
            else RPCQuickStartFragment.newInstance(viewModel)
        Tab.TIMERS -> RPCTimersFragment.create(viewModel.timersViewModel)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRpcDetailsBinding.inflate(inflater, container, false)
        val adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = availablePages().size
            override fun createFragment(position: Int) = createPage(availablePages()[position])
            override fun getItemId(position: Int) = itemId(availablePages()[position])
            override fun containsItem(itemId: Long) = availablePages().any { itemId(it) == itemId }
        }
        binding.pager.adapter = adapter
        pager = binding.pager
        TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
            tab.text = PageTitleFunction(this)(position)
        }.attach()
        // Quick start and Quick stop trade places when climatisation starts or ends.
        viewModel.busyBindable.addLifecycleObserver(viewLifecycleOwner) {
            adapter.notifyItemChanged(0)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, NavigationEventReceiver(this, this))
    }

    override fun onDestroyView() {
        pager = null
        super.onDestroyView()
    }
}
