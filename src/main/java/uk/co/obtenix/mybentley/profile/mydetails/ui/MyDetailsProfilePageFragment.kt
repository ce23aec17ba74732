/*
 * Shows the signed-in user's family name, forename and username as a vertical list of title and
 * value rows. The view model supplies one string bindable per field. onCreateView pairs each
 * bindable with a string resource title in an Item, and the list adapter inflates a personal-data
 * row for each item and passes it to bindPersonalData. The companion invoke builds the fragment
 * and hands over the view model through withViewModel, because onCreateView reads viewModel.
 */
package uk.co.obtenix.mybentley.profile.mydetails.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.constantBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.listAdapter
import uk.co.obtenix.mybentley.databinding.LayoutListItemPersonalDataBinding
import uk.co.obtenix.mybentley.databinding.LayoutListRecyclerviewBinding
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.profile.mydetails.ui.viewmodel.MyDetailsProfilePageViewModel
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.itemdecoration.addDividerAt
import uk.co.obtenix.mybentley.util.kotlin.convertDimension

class MyDetailsProfilePageFragment : AppViewModelFragment<MyDetailsProfilePageViewModel>() {

    companion object {
        operator fun invoke(viewModel: MyDetailsProfilePageViewModel): MyDetailsProfilePageFragment {
            return MyDetailsProfilePageFragment().withViewModel(viewModel)
        }
    }

    override var title: String? = null

    /**
     * The title resource id is formatted once, when the item is built, so a row's title is fixed
     * while its value keeps following the view model's bindable.
     */
    inner class Item(title: Int, val value: ValueBindable<String>): StringIdentifiable {

        val title = constantBindable(value = formatString(title))

        /**
         * The id joins the current title and value with no separator, so a title "Forename" with
         * value "Sam" gives "ForenameSam", and the id changes whenever the value changes.
         */
        override val id get() = "${this.title.value}${value.value}"

    }

    private fun bindPersonalData(itemBinding: LayoutListItemPersonalDataBinding, rowLifecycleOwner: LifecycleOwner, item: Item) {
        // Binds the title and value texts to the item's bindables for the row's lifecycle.
        itemBinding.personalDataTitle.bindText(rowLifecycleOwner, item.title)
        itemBinding.personalDataValue.bindText(rowLifecycleOwner, item.value)
        // Only the value view, which shows the user's data, is excluded from FullStory recording. The
        // title view is left as it is.
        FSAnalyticsHelpers.excludeView(itemBinding.personalDataValue)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val binding = LayoutListRecyclerviewBinding.inflate(inflater, container, false)

        // The order of this list sets the order of the rows on screen: family name, then forename,
        // then username. The three bindables are read from viewModel here.
        val personalDataItems = computedBindable {
            listOf(
                    Item(R.string.my_details_family_name, viewModel.familyName),
                    Item(R.string.my_details_forename, viewModel.forename),
                    Item(R.string.my_details_username, viewModel.username)
            )
        }

        binding.recyclerview.apply {
            // The adapter is given viewLifecycleOwner and the inflater that was passed to
            // onCreateView.
            adapter = listAdapter(viewLifecycleOwner, inflater) {
                items {
                    mainItemList = personalDataItems
                    // The row callback ignores the lifecycle owner and the edit-mode state,
                    // because these rows only display data and are never edited.
                    mainItem = ViewBindingItem(LayoutListItemPersonalDataBinding::inflate) { itemBinding: LayoutListItemPersonalDataBinding, rowLifecycleOwner: LifecycleOwner, item: Item, _: EditModeViewState<*>? ->
                        bindPersonalData(itemBinding, rowLifecycleOwner, item)
                    }
                }
            }
            layoutManager = LinearLayoutManager(binding.root.context)
            // The divider inset is 16f, converted by convertDimension using the application
            // context rather than the RecyclerView's own context.
            addDividerAt(paddingStart = ApplicationContextProvider.applicationContext.convertDimension(16f))
            applyRecyclerViewPaddingInsets()
        }

        return binding.root
    }
}
