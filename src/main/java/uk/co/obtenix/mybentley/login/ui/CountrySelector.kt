/*
 * Renders a country selection screen inside a toolbar layout: an icon, a description, a tappable
 * field showing the current country, and a confirm button pinned to the bottom. The screen reads
 * its state from the view model's uiState flow, so the shown country and whether a cancel icon
 * appears both follow that state. Tapping the field presents a filterable list fragment built from
 * the same view model through the UIPresenting taken from the composition. Confirming saves the
 * selection first and then dismisses the screen.
 */
package uk.co.obtenix.mybentley.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.NavigationIcon
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerL

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.SelectableFilterListFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.login.ui.viewmodel.CountrySelectorViewModel
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * Shows the country text beside a dropdown icon, with a 1dp divider line drawn along the bottom
 * edge; the caller's modifier is applied to the inner Box, so a clickable modifier covers both the
 * text and the underline.
 */
@Composable
fun CountrySelectionItem(
    selectedCountry: String,
    modifier: Modifier = Modifier
) {
    Column(
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = modifier
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = Spacings.spacing8),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BentleyStringText(
                    text = selectedCountry,
                    modifier = Modifier.weight(1f)
                )
                BentleyIcon(id = R.drawable.ic_dropdown)
            }
            // Underline
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        BentleyTheme.colors.divider,
                    )
            )
        }
    }
}

@Composable
fun BaseFragment.CountrySelector(viewModel: CountrySelectorViewModel) {
    // collectAsState makes this composable recompose whenever the view model emits a new
    // CountrySelectorUiState.
    val uiState = viewModel.UiState.collectAsState()
    val uiPresenting = LocalUIPresenting.current
    // The cancel navigation icon is passed only when isScreenDismissible is true; otherwise takeIf
    // yields null and no icon is given.
    ToolbarContent(
        title = composeString(R.string.country_selector_title),
        navigationIcon = NavigationIcon.Cancel.takeIf { uiState.value.isScreenDismissible },
        content = {
            Column {
                Column(
                    modifier = Modifier
                        .padding(horizontal = Spacings.spacing24),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    VerticalSpacer2XL()
                    BentleyIcon(id = R.drawable.ic_country_selector)
                    VerticalSpacerL()
                    BentleyStringText(
                        text = composeString(R.string.country_selector_description),
                        typography = BentleyTypography.content
                    )
                    VerticalSpacerL()
                    // Tapping anywhere on the field opens the country list, and the text shown
                    // here follows selectedCountry from the collected state.
                    CountrySelectionItem(uiState.value.selectedCountry, modifier = Modifier.clickable {
                        showCountryList(uiPresenting, viewModel) }
                    )
                }
                // This weighted spacer takes up the leftover height, which pushes the confirm
                // button to the bottom of the column.
                Spacer(modifier = Modifier.weight(1f))
                BentleyButton(
                    onClick = { dismissCountrySelector(viewModel, uiPresenting) },
                    text = composeString(R.string.country_selector_confirm),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Spacings.spacing16)
                )
            }
        }
    )
}

/**
 * Builds the filterable list fragment from this same view model instance, passing false as its
 * second argument, and presents it through the given UIPresenting.
 */
private fun showCountryList(uiPresenting: UIPresenting, viewModel: CountrySelectorViewModel) {
    val fragment = SelectableFilterListFragment.newInstance(viewModel, false)
    uiPresenting.pushFragment(fragment)
}

/**
 * The selection is saved before dismiss is called, so it is stored before the screen goes away.
 */
fun dismissCountrySelector(viewModel: CountrySelectorViewModel, uiPresenting: UIPresenting) {
    viewModel.saveSelectedCountry()
    uiPresenting.popBackStack()
}
