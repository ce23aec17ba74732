/*
 * Shows a privacy consent screen as a Compose view inside a fragment, saves the user's accept or
 * decline choice in preferences and then dismisses itself. When the fragment is created, it starts
 * a reload of the account legal service. The view puts a toolbar around a consent layout. Its
 * scrollable body holds a summary and a paragraph with two tappable policy links, and each link
 * opens a legal document screen. Both buttons go through a shared finish step that marks the
 * screen as presented and then dismisses it; only accepting goes on to call the caller's callback.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.compose.widgets.Link
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.compose.widgets.buildAnnotatedStringWithLinks
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.settings.legal.ui.LegalDocumentDetailsFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * Screen asking the user for an explicit consent to the privacy policies. It shows a summary
 * and links to the policy documents. Accepting or declining stores the choice and dismisses
 * the screen; accepting also notifies the caller.
 */
class PrivacyConsentFragment : BaseFragment {
    /**
     * Comes from the constructor and is kept only in memory; it runs after the choice has been
     * stored and the screen dismissed.
     */
    private val onConsentAccepted: () -> Unit

    constructor(onConsentAccepted: () -> Unit) {
        this.onConsentAccepted = onConsentAccepted
    }

    private var screenTitle: String? = null

    companion object {
        fun create(onConsentAccepted: () -> Unit): PrivacyConsentFragment {
            return PrivacyConsentFragment(onConsentAccepted)
        }
    }

    /**
     * The visible toolbar text is set directly through ToolbarContent in onCreateView, not through
     * this property.
     */
    override var title: String?
        get() = screenTitle
        set(value) {
            screenTitle = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reload runs in lifecycleScope, so it is cancelled with the fragment's lifecycle, and
        // the screen does not wait for its result before drawing.
        lifecycleScope.launch {
            LoginManager.accountLegalService.refresh2(RefreshTrigger.Forced)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return bentleyComposeViewForBaseFragment(inflater) {
            // Read here, inside composition, because the click lambdas below run outside
            // composition and cannot read the composition local themselves.
            val uiPresenting = LocalUIPresenting.current
            ToolbarContent(
                title = composeString(R.string.privacyConsentToolbarTitle)
            ) {
                // onActionClick is the accept path and onFinishClick is the decline path; each
                // stores a different preference value before both dismiss through
                // finishPresenting.
                ConsentPermissionScreen(
                    title = composeString(R.string.privacyConsentTitle),
                    primaryButtonTitle = composeString(R.string.privacyConsentAcceptText),
                    secondaryButtonTitle = composeString(R.string.privacyConsentDeclineText),
                    imageRes = R.drawable.privacyConsentImage,
                    onConsentGiven = { acceptConsent(uiPresenting) },
                    onConsentDeclined = { declineConsent(uiPresenting) },
                    content = { contentModifier ->
                        Column(
                            modifier = contentModifier
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            BentleyStringText(
                                text = composeString(R.string.privacyConsentDescription),
                                textAlign = TextAlign.Center,
                                typography = BentleyTypography.content
                            )
                            VerticalSpacerS()
                            BentleyStringText(
                                text = composeString(R.string.privacyConsentBody),
                                textAlign = TextAlign.Center,
                                typography = BentleyTypography.content
                            )
                            VerticalSpacerS()
                            PrivacyConsentDescriptionWithLinks(uiPresenting = uiPresenting)
                            // The weighted spacer takes whatever height the column has left below
                            // the linked paragraph.
                            Spacer(modifier = Modifier.weight(weight = 1f))
                        }
                    }
                )
            }
        }
    }

    @Composable
    private fun PrivacyConsentDescriptionWithLinks(uiPresenting: UIPresenting) {
        val text = composeString(R.string.privacyConsentLinksText)
        // Each Link pairs its visible text with a listener that presents a specific legal document
        // type, so a tap goes to openLegalDocument instead of changing any consent state.
        val firstLink = Link(
            linkText = composeString(R.string.privacyConsentIdkPolicyLink),
            linkInteractionListener = {
                openLegalDocument(
                    legalDocumentType = LegalDocumentType.IDKPrivacyPolicy,
                    uiPresenting = uiPresenting
                )
            }
        )
        val secondLink = Link(
            linkText = composeString(R.string.privacyConsentAppPolicyLink),
            linkInteractionListener = {
                openLegalDocument(
                    legalDocumentType = LegalDocumentType.AppPrivacyPolicy,
                    uiPresenting = uiPresenting
                )
            }
        )
        // The links are listed with the IDK policy first and the app policy second.
        val annotatedString = buildAnnotatedStringWithLinks(
            text = text,
            links = listOf(
                firstLink,
                secondLink
            ),
            suffix = ""
        )
        BentleyText(
            text = annotatedString,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Shared by both answers: the presented flag is always set to true, so it records that the
     * question was asked, separately from arePrivacyPoliciesAccepted.
     */
    private fun finishPresenting(uiPresenting: UIPresenting) {
        Preferences.privacyPoliciesConsentScreenWasPresented.store(true)
        uiPresenting.popBackStack()
    }

    /**
     * Declining stores false explicitly, so the stored value holds an answer rather than staying
     * at its default, and the caller's callback is not invoked.
     */
    private fun declineConsent(uiPresenting: UIPresenting) {
        Preferences.arePrivacyPoliciesAccepted.store(false)
        finishPresenting(uiPresenting)
    }

    /**
     * The preference is written and the screen dismissed before the callback runs, so the callback
     * already sees arePrivacyPoliciesAccepted as true.
     */
    private fun acceptConsent(uiPresenting: UIPresenting) {
        Preferences.arePrivacyPoliciesAccepted.store(true)
        finishPresenting(uiPresenting)
        onConsentAccepted()
    }

    /**
     * Presents the document screen through the same UIPresenting, on top of the consent screen;
     * opening a document records no choice and leaves the consent screen in place.
     */
    private fun openLegalDocument(legalDocumentType: LegalDocumentType, uiPresenting: UIPresenting) {
        uiPresenting.presentFragmentModally(
            LegalDocumentDetailsFragment.newInstance(
                legalType = legalDocumentType
            )
        )
    }
}
