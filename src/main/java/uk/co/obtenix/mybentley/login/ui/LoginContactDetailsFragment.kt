/*
 * Shows a Compose contact screen under a titled toolbar. It has a headline, a description, the
 * secondary contact's phone number as a link, and a full-width call button at the bottom. Both the
 * link and the button call the same view model action, so tapping either does the same thing. The
 * view model is created lazily and kept for the life of the fragment.
 */
package uk.co.obtenix.mybentley.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.ClickableText
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerM
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.login.ui.viewmodel.ContactDetailsViewModel
import uk.co.obtenix.mybentley.settings.contact.domain.ContactManager
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString

class LoginContactDetailsFragment : BaseFragment() {

    /**
     * Created on first access during composition. The fragment then reuses that same instance for
     * every recomposition.
     */
    private val viewModel: ContactDetailsViewModel by lazy { createViewModel() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = bentleyComposeViewForBaseFragment(inflater) {
        composeContent()
    }

    @Composable
    private fun composeContent() {
        ToolbarContent(
            title = composeString(R.string.contact_details_title)
        ) {
            composeBody()
        }
    }

    @Composable
    private fun composeBody() {
        Column(
            modifier = Modifier.padding(
                start = Spacings.spacing16,
                end = Spacings.spacing16,
                bottom = Spacings.spacing16
            )
        ) {
            VerticalSpacer2XL()

            BentleyStringText(
                composeString(R.string.contact_details_headline),
                typography = BentleyTypography.h1
            )

            VerticalSpacerM()

            BentleyStringText(
                composeString(R.string.contact_details_description),
                typography = BentleyTypography.labelLight
            )

            VerticalSpacerM()

            // Read directly during composition rather than observed, so a later change to the
            // contact shows only when this body recomposes.
            val contact = ContactManager.getSecondaryContact()

            // With no secondary contact or no phone, the text is empty but still clickable. The
            // number itself is not passed to dialContact.
            ClickableText(
                text = contact?.phone ?: "",
                onClick = viewModel::dialContact,
                typography = BentleyTypography.content.withColor(BentleyTheme.colors.link)
            )

            // A weight of 1 gives this spacer all leftover height in the Column, which pushes the
            // button to the bottom.
            Spacer(modifier = Modifier.weight(1f))

            BentleyButton(
                onClick = viewModel::dialContact,
                text = composeString(R.string.contact_details_call_button),
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    /**
     * Takes no arguments, so each fragment gets a fresh view model.
     */
    private fun createViewModel(): ContactDetailsViewModel = ContactDetailsViewModel()

    companion object {
        fun create() = LoginContactDetailsFragment()
    }
}
