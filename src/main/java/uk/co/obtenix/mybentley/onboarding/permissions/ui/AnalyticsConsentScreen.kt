/*
 * Builds the analytics consent onboarding screen in Compose: a description with two policy links,
 * an info text, and a pair of radio choices between extended and limited analytics. The screen
 * keeps its own selection state, seeded from Preferences.analyticsConsentState when first
 * composed. The radio choices change only that local state. Accepting copies the selection into
 * Preferences and sets analyticsEnabled to true. Declining sets analyticsEnabled to false and
 * leaves the stored consent state as it was. Both paths then report the outcome through
 * onConsentResult.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.horizontalPadding16
import de.ixmevex.compose.theme.horizontalPadding36
import de.ixmevex.compose.widgets.BentleyRadioButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.compose.widgets.Divider
import de.ixmevex.compose.widgets.HorizontalSpacerS
import de.ixmevex.compose.widgets.Link
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.compose.widgets.buildAnnotatedStringWithLinks
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.AnalyticsConsentState
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.settings.legal.ui.LegalDocumentDetailsFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * Reads value, so a caller reading it during composition is recomposed whenever the selection
 * changes.
 */
private fun MutableState<AnalyticsConsentState>.readConsentState(): AnalyticsConsentState = value

/**
 * Writing value here triggers recomposition of every reader of this state, which is how a radio
 * tap moves the visible selection.
 */
private fun MutableState<AnalyticsConsentState>.setConsentState(
    consentState: AnalyticsConsentState
) {
    value = consentState
}

/**
 * Stateless: the selection comes in from the caller and taps are only reported back. With EXTENDED
 * or LIMITED, exactly one item shows as selected. With any other value, neither does.
 */
@Composable
fun AnalyticsConsentStateChoices(
    selectedConsentState: AnalyticsConsentState,
    onSelect: (AnalyticsConsentState) -> Unit
) {

    AnalyticsChoiceItems(
        title = composeString(R.string.analytics_consent_extended_title),
        subtitle = composeString(R.string.analytics_consent_extended_description),
        selected = selectedConsentState == AnalyticsConsentState.EXTENDED
    ) {
        // Called even when EXTENDED is already selected, so the caller simply writes the same
        // value again.
        onSelect(AnalyticsConsentState.EXTENDED)
    }

    VerticalSpacerS()

    AnalyticsChoiceItems(
        title = composeString(R.string.analytics_consent_limited_title),
        subtitle = composeString(R.string.analytics_consent_limited_description),
        selected = selectedConsentState == AnalyticsConsentState.LIMITED
    ) {
        onSelect(AnalyticsConsentState.LIMITED)
    }


}

/**
 * One choice row, with the radio button on the left and the title over the subtitle, all
 * top-aligned.
 */
@Composable
private fun AnalyticsChoiceItems(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit
) {

    Row(
        modifier = Modifier.horizontalPadding36(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the radio button has a click handler, so tapping the title or subtitle text does
        // not change the selection.
        BentleyRadioButton(
            checked = selected,
            onClick = onClick
        )
        HorizontalSpacerS()
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BentleyStringText(text = title, typography = BentleyTypography.label)
            BentleyStringText(text = subtitle, typography = BentleyTypography.mediumLight)
        }
    }

}

/**
 * Substitutes two links into a localized description, one for the app privacy policy and one for
 * the analytics privacy policy, then shows the result as centred text.
 */
@Composable
private fun AnalyticsConsentDescriptionWithLinks() {

    val uiPresenting = LocalUIPresenting.current

    val descriptionWithPlaceholders = composeString(R.string.analytics_consent_description)
    val appPrivacyPolicy = composeString(R.string.analytics_consent_app_privacy_policy)
    // The app policy link opens in-app by pushing a legal-document fragment through the presenter
    // from LocalUIPresenting. The analytics policy link instead uses a URL.
    val appPrivacyPolicyLinkInteractionListener =
        LinkInteractionListener {
            uiPresenting.pushFragment(
                LegalDocumentDetailsFragment.newInstance(
                    LegalDocumentType.AppPrivacyPolicy
                )
            )
        }

    val appPrivacyPolicyLink = Link(
        linkText = appPrivacyPolicy,
        linkInteractionListener = appPrivacyPolicyLinkInteractionListener
    )

    val analyticsPrivacyPolicy = composeString(R.string.analytics_consent_analytics_privacy_policy)
    // The analytics policy URL is read from a backend configuration created during composition,
    // not from a string resource.
    val analyticsPrivacyPolicyUrlString =
        BackendManager.createBackendConfiguration().cookiePolicyUrl

    val analyticsPrivacyPolicyLink = Link(
        linkText = analyticsPrivacyPolicy,
        linkUrl = analyticsPrivacyPolicyUrlString
    )

    // The list order (app policy first, analytics policy second) is what
    // buildAnnotatedStringWithLinks receives together with the placeholder token.
    val links = listOf(appPrivacyPolicyLink, analyticsPrivacyPolicyLink)

    BentleyText(
        text = buildAnnotatedStringWithLinks(
            descriptionWithPlaceholders,
            links,
            composeString(R.string.link_placeholder)
        ),
        textAlign = TextAlign.Center,
    )

}

/**
 * Declared on BaseFragment because ToolbarContent needs the hosting fragment. The default
 * onConsentResult does nothing, so callers that ignore the outcome still get the preference
 * writes.
 */
@Composable
fun BaseFragment.AnalyticsConsentScreen(
    onConsentResult: (Boolean) -> Unit = {}
) {

    // remember seeds the selection once per composition lifetime. Later changes to the stored
    // preference are not picked up while the screen stays composed. Until accept, the choice
    // exists only here.
    val consentState = remember { mutableStateOf(Preferences.analyticsConsentState.value) }

    // The back button is hidden, so the screen ends through accept or decline. Accept stores the
    // current local selection before enabling analytics. Decline ignores the selection and only
    // disables analytics.
    ToolbarContent(
        title = composeString(R.string.analytics_consent_toolbar_title),
        navigationIcon = null,
        content = {
            ConsentPermissionScreen(
                title = composeString(R.string.analytics_consent_title),
                primaryButtonTitle = composeString(R.string.analytics_consent_button_title),
                secondaryButtonTitle = composeString(R.string.analytics_consent_decline_button_title),
                imageRes = R.drawable.analytics_consent_button_icon,
                onConsentGiven = {
                    Preferences.analyticsConsentState.value = consentState.readConsentState()
                    Preferences.analyticsEnabled.store(true)
                    onConsentResult(true)
                },
                onConsentDeclined = {
                    Preferences.analyticsEnabled.store(false)
                    onConsentResult(false)
                }

            ) { contentModifier ->
                Column(
                    modifier = contentModifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    // The description and the info text scroll together inside the first column.
                    BentleyStringText(
                        text = composeString(R.string.analytics_consent_message),
                        typography = BentleyTypography.mediumLight
                    )
                    VerticalSpacerS()
                    AnalyticsConsentDescriptionWithLinks()
                    VerticalSpacerS()
                    BentleyStringText(
                        text = composeString(R.string.analytics_consent_info),
                        textAlign = TextAlign.Center,
                        typography = BentleyTypography.mediumLight
                    )
                    Spacer(Modifier.weight(1f))
                }
                // This column sits outside the scrolling column, so the divider and the choices
                // are not part of the scrolled text.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Divider(Modifier.horizontalPadding16())
                    VerticalSpacerS()
                    // Passes the current local selection down and writes each tapped choice back
                    // into the remembered state, which recomposes the choices with the new
                    // selection.
                    AnalyticsConsentStateChoices(consentState.readConsentState()) {
                        consentState.setConsentState(it)
                    }
                }
            }
        }
    )

}
