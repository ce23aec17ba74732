/*
 * Shows a one-time alerts introduction as a Compose screen under a toolbar. Its button clears the
 * first-start preference and swaps this screen for the alert details screen. The aggregate view
 * model given to the constructor is never read here; it is only passed on to the details fragment.
 * The presenter is read while composing and captured by the button's click lambda, which hands it
 * to openDetails.
 */
package uk.co.obtenix.mybentley.alerts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.IconInformationRow
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerL
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsAggregateViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * The view model lives only in this constructor property, and its one use is building the details
 * fragment in openDetails.
 */
class AlertsIntroductionFragment(val alertsAggregateViewModel: AlertsAggregateViewModel) : BaseFragment() {
    companion object {
        fun create(alertsAggregateViewModel: AlertsAggregateViewModel) = AlertsIntroductionFragment(alertsAggregateViewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent(composeString(R.string.alerts_introduction_title)) {
            AlertsIntroductionScreen()
        }
    }

    @Composable
    fun AlertsIntroductionScreen() {
        // Composition locals can only be read inside a composable, so the presenter is captured
        // here for the click lambda, which runs outside composition.
        val presenting = LocalUIPresenting.current
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Weight 1f gives this column all the height the button below leaves free, which keeps
            // the button pinned to the bottom of the screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = Spacings.spacing16)
            ) {
                VerticalSpacer2XL()
                IconInformationRow(R.drawable.ic_alerts_introduction_first, composeString(R.string.alerts_introduction_info_first))
                VerticalSpacerL()
                IconInformationRow(R.drawable.ic_alerts_introduction_second, composeString(R.string.alerts_introduction_info_second))
                VerticalSpacerL()
                BentleyStringText(
                    text = composeString(R.string.alerts_introduction_description),
                    typography = BentleyTypography.content
                )
            }
            // The button sits outside the weighted column, so long description text cannot push it
            // off screen.
            BentleyButton(
                onClick = { openDetails(presenting) },
                text = composeString(R.string.alerts_introduction_button),
                modifier = Modifier
                    .padding(Spacings.spacing16)
                    .fillMaxWidth()
            )
        }
    }

    // Marks the introduction as seen, then replaces it with the alert details.
    private fun openDetails(presenting: UIPresenting) {
        // This clears the first-start flag before navigating, so it is already false whichever
        // screen comes next.
        Preferences.alertsIsFirstStarted.value = false
        // Popping before pushing replaces the introduction with the details rather than stacking
        // the details on top of it.
        presenting.popBackStack()
        presenting.pushFragment(AlertsDetailsFragment.newInstance(alertsAggregateViewModel))
    }
}
