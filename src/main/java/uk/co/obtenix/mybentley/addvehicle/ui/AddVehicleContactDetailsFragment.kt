/*
 * Shows contact details as a Compose list inside a toolbar: a summary text, an optional dealer
 * section of expandable entries, a note on optional contacts, then expandable support entries.
 * newInstance builds the view model from a dealer list, and onCreateView reads both item lists
 * from it, so it must be set before the view is created. Each entry keeps its expanded flag in its
 * own state, which the click handler flips.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import de.ixmevex.bentleyconnector.dealers.Dealer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyListSectionHeader
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.ExpandableItem
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.settings.contact.ui.ContactDetailsViewModel
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class AddVehicleContactDetailsFragment : BaseFragment() {

    var assignedTitle: String? = null

    /**
     * Returns whatever has been assigned to assignedTitle, which starts as null.
     */
    override val title: String? get() = assignedTitle

    private var viewModel by restorableState<ContactDetailsViewModel>("viewModel")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent(
            title = R.string.brochureDetailsTitle.composeString(),
        ) {
            LazyColumn {
                item { paddedText(text = R.string.contactDetailsSummary.composeString()) }

                // The dealer section is only shown when the view model has dealer entries.
                viewModel.dealerContactItems?.let { dealerItems ->
                    item { label(item = R.string.dealerTitle.composeString()) }

                    itemsIndexed(dealerItems) { index, dealerItem ->
                        val isExpanded by remember(dealerItem.isExpanded.value) { dealerItem.isExpanded }
                        ExpandableItem(
                            item = dealerItem,
                            isExpanded = isExpanded,
                            showDivider = index < dealerItems.size - 1,
                        ) {
                            // Writing the shared state triggers recomposition, so the entry
                            // redraws expanded or collapsed.
                            dealerItem.isExpanded.value = !dealerItem.isExpanded.value
                        }
                    }
                }

                item { paddedText(text = R.string.contactDetailsOptional.composeString()) }

                val bentleyItems = viewModel.bentleySupportItems
                // Support entries are always listed, unlike the dealer section, and no spacing
                // argument is passed.
                items(bentleyItems) { bentleyItem ->
                    val isExpanded by remember(bentleyItem.isExpanded.value) { bentleyItem.isExpanded }
                    ExpandableItem(item = bentleyItem, isExpanded = isExpanded) {
                        bentleyItem.isExpanded.value = !bentleyItem.isExpanded.value
                    }
                }
            }
        }
    }

    // The intro and footer paragraphs, padded like the screen's other text.
    @Composable
    private fun paddedText(text: String) = BentleyStringText(
        text,
        Modifier.padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing28),
        typography = BentleyTypography.content
    )

    // A section header above a group of contacts.
    @Composable
    private fun label(item: String) = BentleyListSectionHeader(sectionHeaderTitle = item)

    companion object {

        fun newInstance(dealerList: List<Dealer>?): AddVehicleContactDetailsFragment {
            return AddVehicleContactDetailsFragment().apply {
                // Assigned inside apply, so the view model is in place before the caller receives
                // the fragment.
                viewModel = ContactDetailsViewModel(dealerList)
            }
        }
    }
}
