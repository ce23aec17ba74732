/*
 * The Profile tab: a tab row over a pager of three pages, General (vehicle connection, contact
 * details), Account (password, legal documents, delete account) and My details (name and
 * username). Navigation events aimed at the profile are turned into a page switch by
 * ProfileFragmentNavigationReceiver, bound for the view's lifetime.
 */
package uk.co.obtenix.mybentley.profile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppEventQueues
import uk.co.obtenix.mybentley.common.domain.bindEventReceiver
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.profile.account.ui.AccountProfilePageFragment
import uk.co.obtenix.mybentley.profile.general.ui.GeneralProfilePageFragment
import uk.co.obtenix.mybentley.profile.mydetails.ui.MyDetailsProfilePageFragment
import uk.co.obtenix.mybentley.profile.ui.viewmodel.ProfileViewModel
import uk.co.obtenix.mybentley.util.kotlin.getAppString

/**
 * Builds its whole view in code: a vertical LinearLayout with a TabLayout above a ViewPager2. The
 * pager's FragmentStateAdapter creates one page per ProfilePages entry, and the enum's order fixes
 * both the tab order and the page index. Each page's dependency is fetched from the
 * ProfileViewModel only when the adapter creates that page. The pager reference exists only
 * between onCreateView and onDestroyView, and the navigation receiver is bound inside that window.
 */
class ProfileFragment : AppViewModelFragment<ProfileViewModel>() {

    /**
     * Entry order is the tab and page order, so reordering entries moves the pages; titleResource
     * supplies each tab's label.
     */
    enum class ProfilePages(val titleResource: Int) {
        GENERAL_PAGE(R.string.profile_page_general),
        ACCOUNT_PAGE(R.string.profile_page_account),
        MY_DETAILS_PAGE(R.string.profile_page_my_details)
    }

    companion object {
        fun create(viewModel: ProfileViewModel): ProfileFragment = ProfileFragment().apply { withViewModel(viewModel) }
    }

    override var title: String? = getAppString(R.string.profile_title)

    /**
     * Nulled in onDestroyView so the fragment does not keep the destroyed view hierarchy alive
     * across view recreation.
     */
    private var pager: ViewPager2? = null

    /**
     * requireNotNull throws IllegalArgumentException if called before onCreateView or after
     * onDestroyView.
     */
    fun viewPager2(): ViewPager2 = requireNotNull(pager)

    private fun createPage(page: ProfilePages): Fragment = when (page) {
        ProfilePages.GENERAL_PAGE -> GeneralProfilePageFragment.newInstance(viewModel.getBleService())
        ProfilePages.ACCOUNT_PAGE -> AccountProfilePageFragment.newInstance(viewModel.createAccountProfilePageViewModel())
        ProfilePages.MY_DETAILS_PAGE -> MyDetailsProfilePageFragment(viewModel.createMyDetailsProfilePageViewModel())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val tabs = TabLayout(context)
        val viewPager = ViewPager2(context).apply {
            // A view built in code has no id, and view state saving is keyed on ids, so one is
            // generated.
            id = View.generateViewId()
            // Passing the fragment makes the pages child fragments, tied to this fragment's
            // lifecycle.
            adapter = object : FragmentStateAdapter(this@ProfileFragment) {
                override fun getItemCount() = ProfilePages.entries.size
                // The position is the entries index, so position 2 gives MY_DETAILS_PAGE.
                override fun createFragment(position: Int) = createPage(ProfilePages.entries[position])
            }
        }
        pager = viewPager
        // attach() creates one tab per adapter item and labels it from the matching entry's
        // titleResource.
        TabLayoutMediator(tabs, viewPager) { tab, position ->
            tab.text = getAppString(ProfilePages.entries[position].titleResource)
        }.attach()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // A height of 0 with weight 1 makes the pager take all the height left below the tabs.
            addView(viewPager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound after onCreateView has set pager, and to viewLifecycleOwner, so the binding ends
        // with the view.
        AppEventQueues.bindEventReceiver(viewLifecycleOwner, ProfileFragmentNavigationReceiver(this, this))
    }

    override fun onDestroyView() {
        pager = null
        super.onDestroyView()
    }
}
