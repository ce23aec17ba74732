/*
 * Shows the analytics settings screen in Compose inside a BaseFragment. The screen has an on/off
 * row, consent choices that only appear while analytics is enabled, and a description with privacy
 * policy and terms links. ScreenContent collects the view model's uiState and passes that single
 * State down, so every composable reads the same snapshot. User actions never change local state.
 * Toggles and choices are sent to the view model, and the new uiState redraws the screen.
 */
package uk.co.obtenix.mybentley.settings.analytics.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleySimpleActionListItem
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.compose.widgets.Link
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.buildAnnotatedStringWithLinks
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.AnalyticsConsentState
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.onboarding.permissions.ui.AnalyticsConsentStateChoices
import uk.co.obtenix.mybentley.settings.legal.ui.LegalDocumentDetailsFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.localizedString

class AnalyticsDetailsFragment : BaseFragment() {

    override val title = localizedString(R.string.analytics_details_title)
    /**
     * The view model is kept through restorableState under a key built from its class, so it lasts
     * through fragment state restore. It is assigned only in newInstance.
     */
    private var viewModel: AnalyticsDetailsViewModel by restorableState(
        "viewModel<" + AnalyticsDetailsViewModel::class.simpleName + ">"
    )

    @Composable
    private fun ScreenContent() {
        // Collecting here makes every composable below recompose when uiState emits.
        val state = viewModel.uiState.collectAsState()
        ToolbarContent(title = composeString(R.string.analytics_details_toolbar_title)) {
            ScrollableContent(state)
        }
    }

    @Composable
    private fun ScrollableContent(state: State<AnalyticsDetailsUiState>) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            VerticalSpacerL()
            BentleyListIndentDivider()
            // Tapping the row calls refreshAnalytics. The switch itself does not handle input.
            BentleySimpleActionListItem(
                title = composeString(R.string.analytics_details_switch_label),
                icon = { ConsentSwitch(state) },
                onClick = ::refreshAnalytics
            )
            // Consent choices slide and fade in from the top only while analyticsEnabled is true.
            // When it turns false they collapse upward.
            AnimatedVisibility(
                visible = state.value.isAnalyticsEnabled,
                enter = fadeIn() + expandVertically(expandFrom = Alignment.Top),
                exit = fadeOut() + shrinkVertically(shrinkTowards = Alignment.Top)
            ) {
                ConsentContent(state)
            }
            BentleyListIndentDivider()
            VerticalSpacerL()
            AnalyticsConsentDescriptionWithLinks()
        }
    }

    @Composable
    private fun ConsentSwitch(state: State<AnalyticsDetailsUiState>) {
        // With onCheckedChange set to null the switch only shows analyticsEnabled, so the toggle
        // goes through the list item's callback.
        BentleySwitch(checked = state.value.isAnalyticsEnabled, onCheckedChange = null)
    }

    @Composable
    private fun ConsentContent(state: State<AnalyticsDetailsUiState>) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            VerticalSpacerM()
            // A selected consent state is sent to the view model. The value shown comes back from
            // uiState, not from local memory.
            AnalyticsConsentStateChoices(
                selectedConsentState = state.value.analyticsConsentState,
                onSelect = ::onConsentChanged
            )
            VerticalSpacerM()
        }
    }

    @Composable
    private fun AnalyticsConsentDescriptionWithLinks() {
        val presenting = LocalUIPresenting.current
        val message = composeString(R.string.analytics_consent_description)
        val privacyPolicyLabel = composeString(R.string.privacy_policy_link_label)
        // The listener is remembered per presenter. It is rebuilt only when LocalUIPresenting
        // changes, which keeps the link from capturing an old presenter.
        val privacyPolicySuffix = remember(presenting) {
            LinkInteractionListener {
                presenting.pushFragment(LegalDocumentDetailsFragment.newInstance(LegalDocumentType.AppPrivacyPolicy))
            }
        }
        // A backend configuration is created on each recomposition to read the terms URI.
        val termsAndConditionsUri = BackendManager.createBackendConfiguration().termsAndConditionsUri
        // The privacy policy link opens a legal document fragment inside the app. The terms link
        // opens its URI directly. Both share the accessibility hint passed last.
        val annotatedString = buildAnnotatedStringWithLinks(
            text = message,
            links = listOf(
                Link(
                    linkText = privacyPolicyLabel,
                    linkInteractionListener = privacyPolicySuffix
                ),
                Link(
                    linkText = composeString(R.string.terms_and_conditions_link_label),
                    linkUrl = termsAndConditionsUri
                )
            ),
            composeString(R.string.link_accessibility_hint)
        )
        BentleyText(
            text = annotatedString,
            modifier = Modifier.padding(horizontal = Spacings.spacing16),
            textAlign = TextAlign.Start,
            typography = de.ixmevex.bentleyui.theme.BentleyTypography.smallNormal
        )
    }

    /**
     * The switch row's callback takes no value, so the view model works out the new enabled state
     * itself.
     */
    private fun refreshAnalytics() {
        viewModel.refreshAnalyticsEnabled()
    }

    /**
     * This is the callback for AnalyticsConsentStateChoices. It passes the chosen state straight
     * to the view model.
     */
    private fun onConsentChanged(it: AnalyticsConsentState) {
        viewModel.setConsentState(it)
    }

    /**
     * The whole view is a Compose view hosting ScreenContent, so no layout XML is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForBaseFragment(inflater) {
            ScreenContent()
        }

    companion object {
        /**
         * The view model is assigned right after construction. Creating the fragment any other way
         * leaves viewModel unset before ScreenContent reads it.
         */
        fun newInstance() = AnalyticsDetailsFragment().also { it.viewModel = AnalyticsDetailsViewModel() }
    }

}
