/*
 * Shows a read-only information screen built with Compose and hosted in a fragment through
 * composeView and KComposeFragment. onCreateView reads the current UIPresenting once. It hands
 * that value to the back interceptor, which dismisses the screen, and to the description
 * composable, whose embedded link shows the app privacy policy document. The screen keeps no state
 * of its own, and callers get instances from newInstance.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.compose.widgets.Link
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.compose.widgets.toClickableText

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.settings.legal.ui.LegalDocumentDetailsFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.setupBackBehaviour
import uk.co.obtenix.mybentley.util.kotlin.stringResource

class GoogleMapsConsentMoreInformationFragment : BaseFragment() {

    /**
     * Always null. The visible toolbar title is passed to ToolbarContent in
     * onCreateView.
     */
    override var title: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return bentleyComposeViewForBaseFragment(inflater) {
            // LocalUIPresenting can only be read inside composition, so it is read here. The back
            // lambda and the privacy policy link listener both capture this same instance.
            val presenting = LocalUIPresenting.current

            // Back press closes this screen and is reported as handled
            setupBackBehaviour {
                presenting.popBackStack()
                true
            }

            ToolbarContent(
                title = stringResource(R.string.u8)
            ) {
                // Padding comes before verticalScroll, so it stays outside the scrolling region.
                // Scrolling keeps long text reachable within the full-height column.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(Spacings.spacing16)
                        .verticalScroll(rememberScrollState())
                ) {
                    BentleyStringText(
                        text = stringResource(R.string.w8),
                        typography = BentleyTypography.medium
                    )

                    VerticalSpacerS()
                    BentleyStringText(
                        text = stringResource(R.string.y8),
                        typography = BentleyTypography.medium
                            .withFontWeight(FontWeight.Bold)
                    )

                    VerticalSpacerS()
                    // Passes presenting down so the link inside the description can open another
                    // fragment.
                    GoogleMapsConsentInformationDescriptionWithLinks(presenting)
                }
            }
        }
    }

    /**
     * Turns the x8 string into clickable text carrying one Link labelled with the v8 string. A tap
     * pushes a LegalDocumentDetailsFragment for AppPrivacyPolicy. Nothing is read
     * or stored, so the result depends only on the string resources and the presenting instance.
     */
    @Composable
    fun GoogleMapsConsentInformationDescriptionWithLinks(presenting: UIPresenting) {
        val description = stringResource(R.string.x8)
        val privacyPolicyLinkString = stringResource(R.string.v8)
        BentleyText(
            text = description.toClickableText(
                links = listOf(
                    Link(linkText = privacyPolicyLinkString, linkInteractionListener = {
                        presenting.pushFragment(
                            LegalDocumentDetailsFragment.newInstance(LegalDocumentType.AppPrivacyPolicy)
                        )
                    })
                )
            ),
        )
    }

    companion object {
        /**
         * Takes no arguments and sets no bundle, because the screen needs no input.
         */
        fun newInstance(): GoogleMapsConsentMoreInformationFragment =
            GoogleMapsConsentMoreInformationFragment()
    }
}
