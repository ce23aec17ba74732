/*
 * Shows a Compose screen that lists every Bluetooth-related precondition that is not yet met, with
 * a button that asks the view model to start setup. The view model is handed in through
 * newInstance and kept in restorable state, and the toolbar content observes its preconditions
 * list. Each change to that list is filtered once, and the filtered list drives both the rendered
 * rows and an effect that closes the screen when the list becomes empty. The navigator from
 * LocalUIPresenting goes down to the button, so setup is presented by the same presenter that
 * later dismisses this screen.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.HorizontalSpacerL
import de.ixmevex.compose.widgets.listItemHeight
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.bluetooth.BlePreconditionsViewModel
import uk.co.obtenix.mybentley.bluetooth.Precondition
import uk.co.obtenix.mybentley.bluetooth.PreconditionState
import uk.co.obtenix.mybentley.bluetooth.PreconditionType
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class BluetoothPreconditionsDetailsFragment : BaseFragment() {

    /**
     * Stored through restorableState under a key built from the view model's simple class name. It
     * is read in onCreateView and in the button's click handler, so newInstance must set it before
     * the fragment is shown.
     */
    private var viewModel: BlePreconditionsViewModel by restorableState("viewModel<${BlePreconditionsViewModel::class.simpleName}>")

    /**
     * Draws one row per missing precondition: icon, spacer, then the localized title from title(),
     * with an indented divider below. The row fills the width, is at least listItemHeight tall and
     * has 16 padding on every side.
     */
    @Composable
    private fun renderMissingPrecondition(precondition: Precondition) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = listItemHeight)
                    .padding(
                        horizontal = Spacings.spacing16,
                        vertical = Spacings.spacing16,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                BentleyIcon(
                    id = R.drawable.iconMissingPrecondition,
                    modifier = Modifier
                        .testTag(tag = "bluetooth_services_missing_precondition_icon"),
                    tint = BentleyTheme.colors.iconTint,
                )
                HorizontalSpacerL()
                BentleyStringText(
                    text = precondition.title().composeString(),
                    modifier = Modifier
                        .testTag(tag = "bluetooth_services_missing_precondition_title"),
                    typography = BentleyTypography.content,
                )
            }
            BentleyListIndentDivider()
        }
    }

    @Composable
    private fun renderMissingPreconditions(
        preconditions: List<Precondition>,
        navigator: UIPresenting,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the list all height left over after the button, so the button stays
            // pinned at the bottom while the list scrolls. The first lazy item is the description,
            // followed by one item per precondition; two preconditions give three lazy items.
            LazyColumn(
                modifier = Modifier.weight(1f),
            ) {
                item {
                    Row {
                        BentleyStringText(
                            modifier = Modifier
                                .testTag(tag = "bluetooth_services_missing_preconditions_description")
                                .fillMaxWidth()
                                .padding(
                                    horizontal = Spacings.spacing16,
                                    vertical = Spacings.spacing16,
                                ),
                            text = R.string.stringResAppBleScanMissingPreconditionsDesc.composeString(),
                            typography = BentleyTypography.mediumDescription,
                        )
                    }
                }
                // Rows are addressed by index into the caller's list, which already holds at most
                // one entry per type.
                items(count = preconditions.size) { index -> renderMissingPrecondition(preconditions[index]) }
            }
            // Passes the navigator to presentSetupIfNeeded; the view model decides whether
            // anything is presented.
            BentleyButton(
                onClick = { viewModel.presentSetupIfNeeded(navigator) },
                modifier = Modifier
                    .testTag(tag = "bluetooth_services_missing_preconditions_button")
                    .fillMaxWidth()
                    .padding(Spacings.spacing16),
                text = R.string.stringResAppBlePreconditionsButton.composeString(),
            )
        }
    }

    /**
     * Maps each PreconditionType to its string resource id. The when has no else branch, so it
     * compiles only while these four cases cover every PreconditionType.
     */
    private fun Precondition.title(): Int = when (type) {
        PreconditionType.BluetoothPermission -> R.string.stringResAppBlePreconditionBluetoothPermission
        PreconditionType.BluetoothState -> R.string.stringResAppBlePreconditionBluetoothState
        PreconditionType.LocationPermission -> R.string.stringResAppBlePreconditionLocationPermission
        PreconditionType.LocationState -> R.string.stringResAppBlePreconditionLocationState
    }

    /**
     * The view is built through bentleyComposeViewForBaseFragment, and ToolbarContent puts the
     * localized screen title in the toolbar.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent(
            title = R.string.stringResAppBlePreconditionsTitle.composeString(),
        ) {
            val navigator = LocalUIPresenting.current
            val preconditions by viewModel.getPreconditions().observeAsState()
            // Only unsatisfied preconditions, one entry per type
            val relevantPreconditions by remember(preconditions) {
                // remember keyed on the observed list recomputes this only when that list changes.
                // For example, [BluetoothState Ok, LocationPermission not Ok, LocationPermission
                // not Ok] becomes a single LocationPermission entry.
                mutableStateOf(preconditions.filter { it.state != PreconditionState.Ok }.distinctBy { it.type })
            }
            // Leave the screen once nothing is missing anymore
            LaunchedEffect(relevantPreconditions) {
                // The effect restarts on every change to the filtered list and also runs on first
                // composition. If all preconditions are already Ok when the screen opens, it
                // dismisses at once.
                if (relevantPreconditions.isEmpty()) navigator.popBackStack()
            }
            renderMissingPreconditions(
                preconditions = relevantPreconditions,
                navigator = navigator,
            )
        }
    }

    companion object {
        /**
         * Sets the view model with also before returning, which is the only shown way the
         * viewModel field receives a value.
         */
        fun newInstance(
            viewModel: BlePreconditionsViewModel,
        ): BluetoothPreconditionsDetailsFragment = BluetoothPreconditionsDetailsFragment().also { it.viewModel = viewModel }
    }
}
