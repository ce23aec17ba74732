/*
 * Chooses between the country selector and the login content from a preference-backed flag. The
 * selector is shown only until it has been presented once, and never on a test lab run. Because
 * the flag is a bindable observed as Compose state, the screen swaps to the login content when the
 * preference flips.
 */
package uk.co.obtenix.mybentley.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import de.ixmevex.bindables.bindableFromValue
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.login.ui.viewmodel.CountrySelectorViewModel
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class LoginFragment : BaseFragment() {
    /**
     * Returns a title suitable for this fragment.
     */
    override var title: String? = R.string.login_title.getAppString()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView =
        bentleyComposeViewForBaseFragment(inflater) {
            composeContent()
        }

    @Composable
    private fun composeContent() =
        if (preferenceBindable.observeAsState().value) {
            CountrySelector(viewModel = countrySelectorViewModel)
        } else {
            LoginContent(requireActivity())
        }

    /**
     * Recomputed each time the country-selector-presented preference changes.
     */
    private val preferenceBindable = bindableFromValue(Preferences.countrySelectorWasPresented) {
        shouldShowCountrySelector()
    }

    /**
     * For example, on a test lab run this is always false. Otherwise it is true until the
     * preference records that the selector was presented.
     */
    private fun shouldShowCountrySelector() =
        !BentleyApplication.isTestLab && !Preferences.countrySelectorWasPresented.value

    /**
     * edit = false sets up the selector for first-time choice rather than for editing.
     */
    private val countrySelectorViewModel = CountrySelectorViewModel(isDismissable = false)

    companion object {
        fun create() = LoginFragment()
    }
}
