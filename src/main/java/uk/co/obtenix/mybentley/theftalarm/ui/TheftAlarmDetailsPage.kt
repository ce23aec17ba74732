/*
 * Renders a theft-alarm details tab. It shows a vehicle image, then either a special-mode banner
 * or an alert-state banner with an optional description, then a list header and either a lazy list
 * of alerts or an empty hint. State flows one way: `viewModel.dwaUiState` is observed as Compose
 * state and handed to the private composables, which read fields of `DWAUiState`. The only upward
 * path is the header's action button, which calls `dwaViewModel.onAlertListActionClicked` with a
 * presenter remembered at the top. Any new state value recomposes the whole column.
 */
package uk.co.obtenix.mybentley.theftalarm.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyListItem
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.dwa.ui.DWAViewModel
import uk.co.obtenix.mybentley.theftalarm.ui.viewmodel.TheftAlarmAlertViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes.VTSSpecialModeViewModel
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting

/**
 * Presenting the theft alarms' details in a page. Shows the theft alarm image, some info as well as
 * a list of alarms if present.
 *
 * @param viewModel view model providing the displayed state
 */
@Composable
fun TheftAlarmDetailsTabContent(
    viewModel: TheftAlarmViewModel,
    dwaViewModel: DWAViewModel,
) {
    // The presenter is remembered across recompositions, so the click handler below always
    // receives the same instance, whichever banner branch is showing.
    val pres = rememberUiRequestSendingPresenting()
    // The `by` delegation means every read of `uiState` in this column subscribes to it, so each
    // new state value re-runs the layout.
    val uiState by viewModel.uiState.observeAsState()
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        TheftAlertImage(uiState)
        // Reading the mode once into a local lets the null check narrow it to non-null for
        // `SpecialModesInfoBanner`.
        val activeMode = uiState.isTowingOperationMode
        // An active special mode takes precedence, so the alert-state banner and description are
        // skipped entirely. The header and the list or hint still render below either way.
        if (activeMode != null) {
            SpecialModesInfoBanner(activeMode)
        } else {
            TheftAlertStateBanner(uiState)
            if (uiState.overviewSubtitle != null) {
                AlertDescriptionText(uiState)
            }
        }
        // The trailing lambda becomes the header's `onClick`, forwarding the remembered presenter
        // to the view model.
        AlertListHeader(uiState) {
            dwaViewModel.onAlertListActionClicked(pres)
        }
        // `isAlertCardVisible` alone decides between the lazy list and the empty hint; the list's own size
        // is not checked here.
        if (uiState.isAlertCardVisible) {
            AlertsList(uiState)
        } else {
            AlertsEmptyHint()
        }
    }
}

/**
 * Draws the drawable named by `state.imageRes`, centred on a full-width secondary background. It
 * has a null content description, so accessibility services treat it as decorative.
 */
@Composable
private fun TheftAlertImage(state: DWAViewModel.DWAUiState) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(BentleyTheme.colors.backgroundSecondary)
            .padding(Spacings.spacing24),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = state.overviewIconRes),
            contentDescription = null,
        )
    }
}

@Composable
private fun TheftAlertItem(theftAlert: TheftAlarmAlertViewModel, showDivider: Boolean) {
    // Formats the alert's date with the application context in the numerical day-month-year style,
    // without the time. The result becomes the item's trailing text.
    val dateTimeString = AppDateUtils.formatDateTime(
        context = ApplicationContextProvider.applicationContext,
        dateTime = theftAlert.alertDate.value,
        showDay = true,
        showTime = false,
        format = AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR
    )
    // The reason's `displayText` is used as the list item's title.
    val reason = theftAlert.reason.value
    BentleyListItem(
        title = reason.text,
        titleTypography = BentleyTypography.content,
        content = dateTimeString,
        contentTypography = BentleyTypography.subText,
        showBottomContent = showDivider
    )
}

/**
 * Builds a full-width, centred row whose background comes from `alertStateBackgroundColor`. The
 * warning icon is added only when there are alerts, and the text is drawn in capitals.
 */
@Composable
private fun TheftAlertStateBanner(state: DWAViewModel.DWAUiState) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(state.alertViewModels.alertStateBackgroundColor())
            .padding(Spacings.spacing12),
        horizontalArrangement = Arrangement.Center,
    ) {
        if (state.isAlertCardVisible) {
            BentleyIcon(
                id = R.drawable.ic_alert_state,
                tint = BentleyTheme.colors.alertIcon,
                modifier = Modifier.padding(horizontal = Spacings.spacing12),
            )
        }
        BentleyStringText(
            text = composeString(state.overviewTitleRes),
            typography = BentleyTypography.statusText.withColor(BentleyTheme.colors.textOnBanner)
                .withAllCaps(true)
        )
    }
}

/**
 * `firstOrNull` serves only as an emptiness test, and the element itself is ignored. For example,
 * a list of one or more alerts yields `alertBackground`, while an empty list falls through to
 * `bannerBackground`.
 */
@Composable
fun List<TheftAlarmAlertViewModel>.alertStateBackgroundColor(): Color {
    val color = firstOrNull()?.let {
        BentleyTheme.colors.alertBackground
    }
    return color ?: BentleyTheme.colors.bannerBackground
}

@Composable
private fun AlertDescriptionText(state: DWAViewModel.DWAUiState) {
    BentleyStringText(
        text = state.overviewSubtitle.orEmpty(),
        textAlign = TextAlign.Center,
        typography = BentleyTypography.h3,
        modifier = Modifier
            .fillMaxWidth()
            .padding(Spacings.spacing16)
    )
}

/**
 * Lays out a section title and an optional icon button, spaced apart and vertically centred, on
 * the secondary background.
 */
@Composable
private fun AlertListHeader(state: DWAViewModel.DWAUiState, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BentleyTheme.colors.backgroundSecondary)
            .padding(
                vertical = Spacings.spacing8,
                horizontal = Spacings.spacing16
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // `weight(1f)` lets the title take all remaining width, which keeps the button pinned to
        // the end of the row.
        BentleyStringText(
            text = composeString(R.string.alert_list_header),
            typography = BentleyTypography.sectionHeader,
            modifier = Modifier.weight(1f)
        )
        // Without an active alert, the button is not composed at all, so the header
        // has no clickable action.
        if (state.alertActive) {
            BentleyIconButton(
                icon = R.drawable.ic_alert_list_action,
                onClick = { onClick() },
                iconSize = Spacings.spacing24,
                indication = ripple(
                    bounded = false,
                    radius = Spacings.spacing16,
                    color = BentleyTheme.colors.rippleColor
                ),
                contentDescription = composeString(R.string.alert_list_action_description)
            )
        }
    }
}

/**
 * Shown instead of the list when `isAlertCardVisible` is false. It is a centred column holding an
 * illustration and a hint text.
 */
@Composable
private fun AlertsEmptyHint() {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxSize()
    ) {
        Image(
            painter = painterResource(id = R.drawable.img_alerts_empty),
            contentDescription = null,
            modifier = Modifier
                .padding(Spacings.spacing24)
                .defaultMinSize(minHeight = 80.dp)
        )
        BentleyStringText(
            text = composeString(R.string.alerts_empty_hint),
            typography = BentleyTypography.content
        )
    }
}

@Composable
private fun AlertsList(state: DWAViewModel.DWAUiState) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Each item's divider flag compares its index with the last index. For example, with three
        // alerts, indices 0 and 1 draw a divider and index 2 does not. An empty list produces no
        // items.
        val theftAlertsList = state.alertViewModels
        itemsIndexed(theftAlertsList) { index, theftAlert ->
            TheftAlertItem(
                theftAlert = theftAlert,
                showDivider = index != (state.alertViewModels.size - 1)
            )
        }
    }
}

/**
 * The banner title inserts `activeMode.description` into a formatted string resource. The summary
 * line below comes from `buildSummaryText`, and both are drawn in the on-banner text colour over
 * the info background.
 */
@Composable
private fun SpecialModesInfoBanner(
    activeMode: VTSSpecialModeViewModel,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BentleyTheme.colors.infoBackground)
            .padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing12),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BentleyStringText(
            text = composeString(
                R.string.special_mode_banner_title,
                activeMode.description
            ),
            typography = BentleyTypography.statusText.withColor(BentleyTheme.colors.textOnBanner)
                .withAllCaps(true)
        )
        BentleyStringText(
            text = activeMode.buildSummaryText(),
            typography = BentleyTypography.subText.withColor(BentleyTheme.colors.textOnBanner)
        )
    }
}
