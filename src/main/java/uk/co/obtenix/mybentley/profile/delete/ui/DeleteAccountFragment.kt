/*
 * Shows a screen with a toolbar, a deletion message and a single button, and pressing that button
 * opens the account deletion portal. The button handler passes the launch through
 * NotificationUtil.runIfNotRestricted. It then starts WebViewActivity hosting
 * DeleteAccountPortalFragment, paired with a newly created DeleteAccountPortalViewModel.
 */
package uk.co.obtenix.mybentley.profile.delete.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.compose.widgets.BentleyBasicContent
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.profile.delete.ui.viewmodel.DeleteAccountPortalViewModel
import uk.co.obtenix.mybentley.util.NotificationUtil
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.webforms.webview.ui.WebViewActivity

class DeleteAccountFragment : BaseFragment() {

    companion object {
        fun newInstance(): DeleteAccountFragment = DeleteAccountFragment()
    }

    /**
     * Resolved once when the fragment is constructed, so title always returns this cached
     * string rather than looking it up again.
     */
    private val screenTitle = formatString(R.string.delete_account_title)

    override val title: String = screenTitle

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater, {
        // The toolbar title and body strings are resolved with composeString inside the
        // composition, unlike the title field above.
        ToolbarContent(composeString(R.string.delete_account_toolbar_title), content = {
            val title = composeString(R.string.delete_account_message)
            val buttonTitle = composeString(R.string.delete_account_button)
            BentleyBasicContent(
                content = title,
                buttonTitle = buttonTitle,
                onButtonClick = {
                    showDeleteWarning()
                }
            )
        })
    })

    // Opens the account deletion portal in a web view
    fun showDeleteWarning() {
        NotificationUtil.runIfNotRestricted {
            // If the fragment is no longer attached, activity is null and nothing is launched.
            activity?.let {
                // Every press builds a new view model, so each portal session starts without state
                // from earlier sessions.
                WebViewActivity.startFragment(
                    it, DeleteAccountPortalFragment::class.java, DeleteAccountPortalViewModel()
                )
            }
        }
    }
}
