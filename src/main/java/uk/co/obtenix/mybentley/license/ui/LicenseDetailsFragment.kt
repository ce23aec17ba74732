/*
 * Shows one license bundle item as a Compose screen inside a fragment: the item's name as toolbar
 * title, a row with its status and expiration date, then a section header and one row per function
 * name. The fragment must be created through newInstance, which stores the item that every
 * composable here reads.
 */
package uk.co.obtenix.mybentley.license.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyListItem
import de.ixmevex.compose.widgets.BentleyListSectionHeader
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.license.ui.viewmodel.LicenseBundleItem
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class LicenseDetailsFragment : BaseFragment() {
    /**
     * Assigned only by newInstance; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: LicenseBundleItem

    override var title: String? = null

    companion object {
        fun newInstance(item: LicenseBundleItem): LicenseDetailsFragment {
            return LicenseDetailsFragment().also {
                it.item = item
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return bentleyComposeViewForBaseFragment(inflater) {
            // The toolbar text comes from the item's name here, not from the title property.
            this@LicenseDetailsFragment.ToolbarContent(title = item.name) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Inside LazyColumn, item { } adds one row through LazyListScope, while
                    // item.functions below still reaches the fragment's item property.
                    item { LicenseExpirationDate() }
                    item {
                        BentleyListSectionHeader(sectionHeaderTitle = composeString(R.string.license_details_functions_title))
                    }
                    items(item.functions) {
                        BentleyListItem(title = it.name, titleTypography = BentleyTypography.content)
                    }
                }
            }
        }
    }

    /**
     * Builds the status row. The status text is coloured by the item's date colour, and the
     * formatted expiration date sits under it in secondary text, with spacers around it and a
     * divider above.
     */
    @Composable
    fun LicenseExpirationDate() {
        VerticalSpacer2XL()
        BentleyListIndentDivider()

        BentleyListItem(
            title = item.getStatusText(),
            titleTypography = BentleyTypography.content
                .withColor(item.userFacingDateColor()),
            content = item.formatExpirationDate(),
            contentTypography = BentleyTypography.subText
                .withColor(BentleyTheme.colors.secondaryText)
        )
        VerticalSpacer2XL()
    }
}
