/*
 * Renders a settings screen that shows whether map consent is accepted and lets the user change
 * it. onCreateView hosts the composable tree, and ConsentDetailsContent reads the presenting host
 * from the composition and observes the consent preference as Compose State, then passes both down
 * to the scrollable column. A tap on the switch row goes through onConsentToggleClicked to
 * handleConsentToggle. That either flips the preference at once or first asks for confirmation.
 * The switch has no change handler of its own, so the stored preference alone decides what it
 * shows.
 */
package uk.co.obtenix.mybentley.settings.googlemapsconsent.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleySimpleActionListItem
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.onboarding.permissions.ui.GoogleMapsConsentMoreInformationFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class GoogleMapsConsentDetailsFragment : BaseFragment() {

    companion object {

        /**
         * Takes no arguments, so the fragment is created without an arguments bundle.
         */
        fun newInstance(): GoogleMapsConsentDetailsFragment {
            return GoogleMapsConsentDetailsFragment()
        }
    }

    @Composable
    private fun ConsentDetailsContent() {
        val uiPresenting = LocalUIPresenting.current
        // Wraps the stored preference in State<Boolean>, so reading its value during composition
        // makes the switch redraw when the preference changes.
        val isGoogleMapsConsentAccepted = Preferences.isGoogleMapsConsentAccepted.observeAsState()
        ToolbarContent(
            title = composeString(R.string.google_maps_consent_details_title)
        ) {
            ScrollableConsentContent(uiPresenting, isGoogleMapsConsentAccepted)
        }
    }

    @Composable
    private fun ScrollableConsentContent(
        uiPresenting: UIPresenting,
        isGoogleMapsConsentAccepted: State<Boolean>
    ) {
        // The column scrolls vertically so the long description and the lower row stay reachable
        // on short screens.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            VerticalSpacerL()
            BentleyListIndentDivider()
            // Taps are handled by the whole row rather than the switch inside it.
            BentleySimpleActionListItem(
                title = composeString(R.string.google_maps_consent_details_switch_label),
                icon = { ConsentSwitch(isGoogleMapsConsentAccepted) },
                onClick = { onConsentToggleClicked(uiPresenting) },
            )
            VerticalSpacerL()
            BentleyStringText(
                text = composeString(R.string.google_maps_consent_details_description),
                modifier = Modifier.padding(horizontal = Spacings.spacing16),
                typography = BentleyTypography.content
            )
            VerticalSpacerL()
            BentleyListIndentDivider()
            // This row has no trailing content and only opens the information screen.
            BentleySimpleActionListItem(
                title = composeString(R.string.google_maps_consent_details_more_information),
                onClick = { openMoreInformation(uiPresenting) },
            )
        }
    }

    @Composable
    private fun ConsentSwitch(isGoogleMapsConsentAccepted: State<Boolean>) {
        // A null onCheckedChange makes the switch display-only, so consent changes only through
        // the row's click action.
        BentleySwitch(
            checked = getConsentValue(isGoogleMapsConsentAccepted),
            onCheckedChange = null
        )
    }

    /**
     * Reading value here happens inside the composable scope, which is what ties the switch to
     * later changes of the preference.
     */
    private fun getConsentValue(isGoogleMapsConsentAccepted: State<Boolean>): Boolean {
        return isGoogleMapsConsentAccepted.value
    }

    private fun onConsentToggleClicked(uiPresenting: UIPresenting) {
        uiPresenting.handleConsentToggle()
    }

    private fun openMoreInformation(uiPresenting: UIPresenting) {
        // A fresh information fragment is built and presented modally on every tap.
        uiPresenting.presentFragmentModally(GoogleMapsConsentMoreInformationFragment.newInstance())
    }

    private fun toggleConsentPreference() {
        // Flips whatever value is stored at the time of the call, so a confirmed revoke turns true
        // into false.
        Preferences.isGoogleMapsConsentAccepted.toggle()
    }

    /**
     * Returns null; the visible title comes from ToolbarContent in ConsentDetailsContent.
     */
    override val title: String?
        get() = null

    // Revoking an accepted consent asks for confirmation first; granting it toggles directly.
    fun UIPresenting.handleConsentToggle() {
        // Decides on the stored value at tap time rather than the observed State. For example, if
        // consent is true a dialog appears: cancel leaves it true, and confirm sets it false. If
        // consent is false, the tap sets it true without a dialog.
        if (Preferences.isGoogleMapsConsentAccepted.value) {
            showDialog(
                    AlertDialogs.createConfirmDialog(
                    title = getAppString(R.string.google_maps_consent_revoke_dialog_title),
                    message = getAppString(R.string.google_maps_consent_revoke_dialog_message),
                    onConfirm = { toggleConsentPreference() }
            )
            )
        } else {
            toggleConsentPreference()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The lambda runs inside the composition this helper builds, and LocalUIPresenting.current
        // is read within that composition.
        return bentleyComposeViewForBaseFragment(inflater = inflater) {
            ConsentDetailsContent()
        }
    }
}
