/*
 * Shows a Compose screen with a toolbar, a headline, an info text and a call button. Pressing the
 * button reads the phone numbers from the view model's service. A single number is dialled at
 * once; several numbers open a chooser dialog. The view model is handed over through newInstance
 * and kept by a restorable delegate, so it must be set before the button can be used. The chooser
 * dialog uses a self reference so that its own cancel callback can dismiss it.
 */
package uk.co.obtenix.mybentley.assistancecall.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.widgets.BentleyBasicContent
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.VerticalSpacerM
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.assistancecall.ui.viewmodel.AssistanceCallViewModel
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.device.PhoneNumberManager
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.ui.phone.PhoneNumberAdapter
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.kotlin.SelfReference
import uk.co.obtenix.mybentley.util.kotlin.selfReference

class AssistanceCallDetailFragment : BaseFragment() {

    companion object {
        /**
         * Use this factory rather than the constructor, because only it assigns viewModel, which
         * onCallClicked needs later.
         */
        fun newInstance(viewModel: AssistanceCallViewModel): AssistanceCallDetailFragment {
            val fragment = AssistanceCallDetailFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }

    override val title = getAppString(R.string.assistance_call_fragment_title)

    /**
     * The restore key includes the view model's fully qualified class name, which keeps it apart
     * from other restorable entries.
     */
    var viewModel: AssistanceCallViewModel by restorableState("viewModel<${AssistanceCallViewModel::class.qualifiedName}>")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return bentleyComposeViewForBaseFragment(inflater) {
            showContent()
        }
    }

    @Composable
    private fun showContent() {
        ToolbarContent(title = composeString(R.string.assistance_call_toolbar_title)) {
            showContentBody()
        }
    }

    @Composable
    private fun showContentBody() {
        BentleyBasicContent(
            content = composeString(R.string.assistance_call_headline),
            body = {
                VerticalSpacerM()
                BentleyStringText(
                    text = composeString(R.string.assistance_call_info),
                    textAlign = TextAlign.Center,
                    typography = BentleyTypography.content
                )
            },
            textAlign = TextAlign.Center,
            buttonTitle = composeString(R.string.assistance_call_button),
            onButtonClick = { onCallClicked() }
        )
    }

    private fun onCallClicked() {
        val phoneNumbers = viewModel.rolesAndRights.phoneNumbers

        // Two or more numbers open the chooser, and exactly one is dialled directly. An empty list
        // reaches first(), which throws, so at least one number is expected.
        if (phoneNumbers.size > 1) {
            showPhoneNumberChooser(PhoneNumberAdapter(viewLifecycleOwner, context, phoneNumbers))
        } else {
            PhoneNumberManager.dial(phoneNumbers.first().number, context)
        }
    }

    private fun showPhoneNumberChooser(adapter: PhoneNumberAdapter) {
        // The dialog's cancel callback needs the very dialog that the builder returns.
        // selfReference supplies that instance once it exists.
        selfReference<AlertDialog> {
            showPhoneNumberDialog(adapter, it)
        }
    }

    private fun showPhoneNumberDialog(adapter: PhoneNumberAdapter, alertDialog: SelfReference<AlertDialog>): AlertDialog {
        return AlertDialogs.createPhoneNumbersDialog(
            context, adapter, R.string.assistance_call_dialog_title, R.string.assistance_call_dialog_cancel
        ) {
            // Cancelling closes the same dialog through the self reference.
            dismissDialog(alertDialog)
        }.apply {
            // The dialog is created before it is shown, and the built dialog is returned so
            // selfReference can capture it.
            create()
            show()
        }
    }

    private fun dismissDialog(alertDialog: SelfReference<AlertDialog>) {
        // The reference's self is the dialog captured by selfReference.
        alertDialog.self.dismiss()
    }
}
