/*
 * Builds the Google Maps consent step on top of PermissionConsentScreen. That screen receives the
 * texts, the icon and the accept and decline callbacks. Each callback first writes the choice to
 * Preferences.isGoogleMapsConsentAccepted and then reports it through consentChanged. The
 * scrollable content shows a description whose link presents
 * GoogleMapsConsentMoreInformationFragment, followed by a further centred text.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.compose.widgets.Link
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.compose.widgets.toClickableText

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.util.kotlin.stringResource

/**
 * presenting may be null. In that case the link still renders, but the `?.` call skips presenting,
 * so tapping it does nothing.
 */
@Composable
fun GoogleMapsConsentDescriptionWithLink(presenting: UIPresenting?) {
    val description = stringResource(id = R.string.t8)
    val privacyPolicyLinkString = stringResource(id = R.string.u8)
    BentleyText(
        text = description.toClickableText(
            links = listOf(
                Link(linkText = privacyPolicyLinkString, linkInteractionListener = {
                    presenting?.pushFragment(GoogleMapsConsentMoreInformationFragment.newInstance())
                })
            )
        ),
        textAlign = TextAlign.Center
    )
}

/**
 * compactEdgeToEdge defaults to true and consentChanged to a no-op. A caller that only relies on
 * the stored preference can therefore omit both.
 */
@Composable
fun GoogleMapsConsentScreen(
    presenting: UIPresenting?,
    modifier: Modifier = Modifier,
    compactEdgeToEdge: Boolean = true,
    consentChanged: (isConsentAccepted: Boolean) -> Unit = { }
) {
    ConsentPermissionScreen(
        title = stringResource(id = R.string.r8),
        primaryButtonTitle = stringResource(id = R.string.z8),
        secondaryButtonTitle = stringResource(id = R.string.google_maps_consent_decline),
        imageRes = R.drawable.v1,
        onConsentGiven = {
            Preferences.isGoogleMapsConsentAccepted.store(true)
            consentChanged.invoke(true)
        },
        onConsentDeclined = {
            Preferences.isGoogleMapsConsentAccepted.store(false)
            consentChanged.invoke(false)
        },
        modifier = modifier,
        content = { contentModifier ->
            Column(
                modifier = contentModifier
                    .verticalScroll(rememberScrollState())
            ) {
                BentleyStringText(
                    text = stringResource(id = R.string.s8),
                    typography = BentleyTypography.medium,
                    textAlign = TextAlign.Center
                )
                VerticalSpacerS()
                // The text is centred like the description above it, with a Spacer between the
                // two.
                GoogleMapsConsentDescriptionWithLink(presenting)
                VerticalSpacerS()
                BentleyStringText(
                    text = stringResource(R.string.A8),
                    typography = BentleyTypography.medium,
                    textAlign = TextAlign.Center
                )
            }
        },
    )
}
