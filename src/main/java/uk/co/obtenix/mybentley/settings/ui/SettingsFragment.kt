/*
 * Builds the settings screen as a RecyclerView whose rows come from SettingsViewModel.items
 * through an AdapterDSL. The item configuration supplies the live list and a row binder, the click
 * configuration supplies what a tap does, and both are passed into the Adapter. A tap on a
 * sub-screen row presents that row's fragment modally, and a tap on a switch row flips the stored
 * preference, after which the preference observer installed at bind time moves the toggle to
 * match. The view model must be in place before the view is created, which newInstance arranges.
 */
package uk.co.obtenix.mybentley.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import de.ixmevex.bindables.addLifecycleObserverNotifying
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.RowItem
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.Adapter
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.AdapterDSL
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.ClickConfiguration
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.ItemConfiguration
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.click
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.items
import uk.co.obtenix.mybentley.databinding.LayoutListItemRowBinding
import uk.co.obtenix.mybentley.databinding.LayoutListRecyclerviewBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.gem.testing.scenarios.ViewBindingItem
import uk.co.obtenix.mybentley.navigation.UIThreadUtil
import uk.co.obtenix.mybentley.ui.applyRecyclerViewPaddingInsets
import uk.co.obtenix.mybentley.ui.itemdecoration.addDividerAt
import uk.co.obtenix.mybentley.util.kotlin.convertDimension
import uk.co.obtenix.mybentley.common.ui.withViewModel

internal class SettingsFragment : ToolBarViewModelFragment<SettingsViewModel>() {

    private val screenTitle = formatString(R.string.settings_title)
    private val subtitle = formatString(R.string.settings_title_text)

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: LayoutListRecyclerviewBinding = LayoutListRecyclerviewBinding.inflate(inflater)

        val recyclerView = binding.recyclerview
        val lifecycleOwner = viewLifecycleOwner

        // Both blocks must have filled the DSL before the Adapter below reads itemConfiguration
        // and clickConfiguration.
        val adapterDSL = AdapterDSL<RowItem>()
        adapterDSL.items { configureItems(this) }
        adapterDSL.click { configureClicks(this) }

        L.logDebug { "listAdapter(): $adapterDSL" }

        val adapter = Adapter<RowItem>(
            lifecycleOwner = viewLifecycleOwner,
            inflater = inflater,
            mainItemList = adapterDSL.itemConfiguration.mainItemList,
            mainItem = adapterDSL.itemConfiguration.mainItem,
            header = adapterDSL.itemConfiguration.header,
            footer = adapterDSL.itemConfiguration.footer,
            clickConfiguration = adapterDSL.clickConfiguration?.let {
                // Left null when no click configuration was set, in which case the Adapter gets no
                // click handling.
                Adapter.ClickConfiguration({ item -> it.onItemClicked(item as RowItem) }, { item -> it.isClickable(item as RowItem) })
            },
            null,
            null
        )

        // Any change to the row list redraws every row with notifyDataSetChanged rather than
        // item-level updates.
        adapterDSL.itemConfiguration.mainItemList.addLifecycleObserverNotifying(
            lifecycleOwner,
            true,
            observer = {
                adapter.notifyDataSetChanged()
            }
        )

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
        // Dividers are inset by 16dp, converted to pixels through the application context.
        recyclerView.addDividerAt(paddingStart = ApplicationContextProvider.applicationContext.convertDimension(16f))
        recyclerView.applyRecyclerViewPaddingInsets()

        return binding.root
    }

    /**
     * Called for each bound row. Only PreferenceSwitch rows show the toggle and observe their
     * preference, with the observer tied to the lifecycleOwner the binder passes in.
     */
    private fun LayoutListItemRowBinding.bindRow(
        item: RowItem,
        lifecycleOwner: LifecycleOwner
    ) {
        rowTitle.text = item.title
        when (item) {
            is RowItem.PreferenceSwitch -> {
                rowSwitch.visibility = View.VISIBLE
                item.settingPreference.addLifecycleObserverNotifying(
                    lifecycleOwner,
                    true,
                    observer = { postSwitchUpdate(item) }
                )
            }

            else -> rowSwitch.visibility = View.GONE
        }
    }

    private fun LayoutListItemRowBinding.postSwitchUpdate(item: RowItem) {
        // Hands the toggle update to the UI thread, where view properties are changed.
        UIThreadUtil.runOnUiThread {
            setSwitchChecked(item)
        }
    }

    private fun LayoutListItemRowBinding.setSwitchChecked(item: RowItem) {
        // The cast holds because this is only reached from the PreferenceSwitch branch of bindRow.
        rowSwitch.isChecked = (item as RowItem.PreferenceSwitch).settingPreference.value
    }

    private fun configureItems(
        itemConfiguration: ItemConfiguration<RowItem>
    ) {
        with(itemConfiguration) {
            // The list is the view model's bindable itself, so later changes to it reach the
            // observer set up in onCreateContentView.
            mainItemList = viewModel.items
            mainItem = ViewBindingItem<RowItem, LayoutListItemRowBinding>(LayoutListItemRowBinding::inflate) { itemBinding, lifecycleOwner, item, _ ->
                itemBinding.bindRow(item, lifecycleOwner)
            }
        }
    }

    private fun configureClicks(
        clickConfiguration: ClickConfiguration<RowItem>
    ) {
        with(clickConfiguration) {
            onItemClicked = {
                when (it) {
                    is RowItem.SubScreen -> {
                        presentFragmentModally(
                            it.subScreenFragment
                        )
                    }

                    is RowItem.PreferenceSwitch -> {
                        // Writes the inverse of the current value; for example false stores true,
                        // and the preference observer from bindRow then checks the toggle. Row
                        // types other than the two handled here do nothing on tap.
                        it.settingPreference.store(
                            !it.settingPreference.value
                        )
                    }

                    else -> Unit
                }
            }
        }
    }

    override val title get() = screenTitle

    override val titleText get() = subtitle

    companion object {
        fun newInstance(): SettingsFragment {
            // configureItems reads viewModel.items, so the fragment is paired with its view model
            // here, before any view is created.
            return SettingsFragment().withViewModel(SettingsViewModel())
        }
    }
}
