/*
 * Shows the RPA parking information screen as a Compose view. onCreateView builds it through
 * bentleyComposeViewForBaseFragment and fills a ToolbarContent with the localized title and the
 * shared renderParkingInformation lambda. create returns a new instance with no arguments or view
 * model.
 *
 * Builds a Compose information screen about parking in and parking out, with a header, two
 * expandable sections and an optional bottom button. RPAInformationScreen creates the two
 * ExpandableListItem entries and passes them to populateInformationList, which places them under
 * the header in a LazyColumn. Each entry's content lambda renders RPAParkingInInformation or
 * RPAParkingOutInformation. Each entry keeps its own isExpanded value, so opening one section
 * leaves the other as it was.
 */
package uk.co.obtenix.mybentley.rpa.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.ExpandableItem
import de.ixmevex.compose.widgets.ExpandableListItem
import de.ixmevex.compose.widgets.IconInformationRow
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class RPAParkingInformationFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent(
            title = composeString(R.string.rpa_parking_information_title),
            content = ComposableSingletonsRPAParkingInformationFragmentKt.renderParkingInformation,
        )
    }

    companion object {
        fun create() = RPAParkingInformationFragment()
    }
}

@Composable
fun RPAInformationScreen(
    showButton: Boolean = false,
    onButtonClick: () -> Unit = {},
) {
    // remember with no keys builds this list only once per entry into composition, so the titles
    // are resolved once and each entry's isExpanded value survives recomposition instead of
    // resetting to a new item.
    val list = remember {
        listOf(
            ExpandableListItem(
                title = getStringWithArgs(R.string.rpa_information_parking_in_title),
                content = { RPAParkingInInformation() },
            ),
            ExpandableListItem(
                title = getStringWithArgs(R.string.rpa_information_parking_out_title),
                content = { RPAParkingOutInformation() },
            ),
        )
    }
    Column(
        modifier = Modifier
            .background(BentleyTheme.colors.background)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the list all the height the optional button leaves, so a long list
        // scrolls inside that space and never pushes the button off screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
        ) { populateInformationList(list) }
        // With the default showButton of false, only the list fills the column.
        if (showButton) {
            BentleyButton(
                onClick = onButtonClick,
                text = composeString(R.string.rpa_information_button),
                modifier = Modifier
                    .padding(Spacings.spacing16)
                    .fillMaxWidth(),
            )
        }
    }
}

private fun LazyListScope.populateInformationList(list: List<ExpandableListItem>) {
    // The header is a single item ahead of the entries, so it scrolls together with them.
    item { RPAIntroductionHeaderItem() }
    items(list) { item ->
        val isExpanded by remember(item.isExpanded.value) { item.isExpanded }
        ExpandableItem(
            item = item,
            isExpanded = isExpanded,
            toggleExpanded = { item.isExpanded.value = !item.isExpanded.value },
        )
    }
}

/**
 * Spacing above and below the header text, with a divider separating it from the expandable
 * sections.
 */
@Composable
internal fun RPAIntroductionHeaderItem() {
    VerticalSpacer2XL()
    BentleyStringText(
        text = composeString(R.string.rpa_information_header),
        modifier = Modifier.padding(horizontal = Spacings.spacing16),
        typography = BentleyTypography.content,
    )
    VerticalSpacerL()
    BentleyListIndentDivider()
}

@Composable
internal fun RPAParkingInInformation() {
    // Padding is set on start, end and bottom only, with no top padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Spacings.spacing16,
                end = Spacings.spacing16,
                bottom = Spacings.spacing16,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Two icon rows come first, and the centred text follows them.
        IconInformationRow(
            icon = R.drawable.ic_rpa_parking_in_first_row,
            text = composeString(R.string.rpa_parking_in_information_first_row),
        )
        VerticalSpacerM()
        IconInformationRow(
            icon = R.drawable.ic_rpa_parking_in_second_row,
            text = composeString(R.string.rpa_parking_in_information_second_row),
        )
        VerticalSpacerM()
        BentleyStringText(
            text = composeString(R.string.rpa_parking_in_information_text),
            textAlign = TextAlign.Center,
            typography = BentleyTypography.content,
        )
    }
}

@Composable
internal fun RPAParkingOutInformation() {
    // Uses the same side and bottom padding as the parking-in content, so both sections line up.
    BentleyStringText(
        text = composeString(R.string.rpa_parking_out_information_text),
        modifier = Modifier.padding(
            start = Spacings.spacing16,
            end = Spacings.spacing16,
            bottom = Spacings.spacing16,
        ),
        textAlign = TextAlign.Center,
        typography = BentleyTypography.content,
    )
}
