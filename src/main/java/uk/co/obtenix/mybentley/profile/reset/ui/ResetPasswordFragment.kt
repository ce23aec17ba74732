/*
 * Lets the signed-in user ask for a password reset: the screen names the account, and its button
 * sends IdentityKit's reset request for the device language (requestPasswordReset). The state
 * moves from IDLE through LOADING to SUCCESS, when the backend has sent the reset e-mail, or to
 * ERROR (resetPasswordSucceeded, resetPasswordFailed); a failed request may be sent again.
 */
package uk.co.obtenix.mybentley.profile.reset.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import technology.cariad.cat.idk.IdentityKit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class ResetPasswordFragment : BaseFragment() {

    enum class ResetPasswordState { IDLE, LOADING, SUCCESS, ERROR }

    companion object {
        private const val ARG_ACCOUNT_USER_ID = "accountUserId"

        fun newInstance(accountUserId: String?): ResetPasswordFragment = ResetPasswordFragment().apply {
            arguments = Bundle().apply { putString(ARG_ACCOUNT_USER_ID, accountUserId) }
        }
    }

    override var title: String? = getAppString(R.string.reset_password_title)

    val connector: IdentityKit.Connector get() = BackendManager.identityKitConnector

    private val state = mutableStateOf(ResetPasswordState.IDLE)

    fun resetPasswordState(): MutableState<ResetPasswordState> = state

    /**
     * Sends the reset request once at a time; the state tells the outcome.
     */
    suspend fun resetPassword() {
        if (state.value == ResetPasswordState.LOADING) return
        state.value = ResetPasswordState.LOADING
        when (val error = requestPasswordReset()) {
            null -> resetPasswordSucceeded()
            else -> resetPasswordFailed(error)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bentleyComposeViewForBaseFragment(inflater) {
            ToolbarContent(title = title.orEmpty()) {
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    Text(getAppString(R.string.reset_password_description, arguments?.getString(ARG_ACCOUNT_USER_ID).orEmpty()))
                    when (state.value) {
                        ResetPasswordState.SUCCESS -> Text(getAppString(R.string.reset_password_success))
                        ResetPasswordState.ERROR -> Text(getAppString(R.string.reset_password_error))
                        else -> Unit
                    }
                    Button(
                        enabled = state.value != ResetPasswordState.LOADING && state.value != ResetPasswordState.SUCCESS,
                        onClick = { launch { resetPassword() } }
                    ) { Text(getAppString(R.string.reset_password_button)) }
                }
            }
        }
}
