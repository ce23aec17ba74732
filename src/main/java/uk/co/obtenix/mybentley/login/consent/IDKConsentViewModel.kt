/*
 * Drives the IDK consent web flow from a ConsentState held in Compose mutable state. The fragment
 * first calls setPresenting, then forwards each redirect URL to handleRedirect, which dispatches
 * on the current state. Query parameters on the URL decide whether onConsentAccepted runs, logout
 * with reason ConsentDeclined starts, or the screen simply closes. In the combined state,
 * accepting the legal terms switches the state to LoginScopeChanged and asks the fragment to
 * reload. Because webForm reads the state on each access, that reload shows the login scope form.
 */
package uk.co.obtenix.mybentley.login.consent

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.resolveString
import uk.co.obtenix.mybentley.webforms.WebForm
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

class IDKConsentViewModel(
    private val accessToken: String,
    private val onConsentAccepted: () -> Unit,
    consentState: ConsentState
) : WebFormViewModel() {

    /**
     * Stays null until setPresenting is called; until then onReady and onError show nothing.
     */
    private var presenting: UIPresenting? = null

    private val consentState: MutableState<ConsentState> = mutableStateOf(consentState)

    /**
     * Re-evaluated on every access. AllConsented and both legal states load the legal form, which
     * carries the access token, while only LoginScopeChanged loads the login scope form.
     */
    override val webForm: WebForm
        get() = when (consentState.value) {
            is ConsentState.AllConsented,
            is ConsentState.LegalsChanged,
            is ConsentState.LegalsAndLoginScopeChanged ->
                IDKLegalConsentWebForm(resolveString(R.string.consent_web_form_title), accessToken)

            is ConsentState.LoginScopeChanged ->
                IDKLoginScopeConsentWebForm(resolveString(R.string.consent_web_form_title))
        }

    val needsConsent: Boolean = true

    override fun onReady() {
        // Each ready event shows the decline confirmation dialog, built from the state at that
        // moment.
        presenting?.showDialog(createDeclineDialog())
    }

    override fun onError(error: SDKError) {
        presenting?.presentSdkError(
            title = resolveString(R.string.consent_error_banner_title),
            error = error,
            group = BannerGroup.PROFILE
        )
    }

    fun createDeclineDialog(): AlertDialogViewModel {
        // The reason text matches what is still pending. AllConsented inserts no reason text into
        // the message.
        val consent = when (consentState.value) {
            is ConsentState.AllConsented -> ""
            is ConsentState.LegalsChanged -> resolveString(R.string.consent_decline_reason_legals)
            is ConsentState.LoginScopeChanged -> resolveString(R.string.consent_decline_reason_login_scope)
            is ConsentState.LegalsAndLoginScopeChanged ->
                resolveString(R.string.consent_decline_reason_legals_and_login_scope)
        }

        // The dialog cannot be dismissed by cancelling. Its positive button closes the screen and
        // then starts logout.
        return AlertDialogViewModel(
            title = resolveString(R.string.consent_decline_dialog_title),
            message = resolveString(R.string.consent_decline_dialog_message, consent),
            positiveButtonTitle = resolveString(R.string.consent_decline_dialog_positive),
            negativeButtonTitle = resolveString(R.string.consent_decline_dialog_negative),
            isDismissible = false,
            positiveButtonOnClickListener = {
                presenting?.popBackStack()
                onConsentDeclined()
            }
        )
    }

    fun handleRedirect(
        url: Uri,
        popWebViewDelegate: () -> Unit,
        reloadWebViewDelegate: () -> Unit,
    ) {
        L.logDebug { "handleConsentDecision(): url: $url" }

        when (consentState.value) {
            is ConsentState.AllConsented -> {
                popWebViewDelegate()
            }

            is ConsentState.LegalsChanged -> {
                handleLegalsConsent(url, popWebViewDelegate)
            }

            is ConsentState.LoginScopeChanged -> {
                handleLoginScopeConsent(url, popWebViewDelegate)
            }

            is ConsentState.LegalsAndLoginScopeChanged -> {
                handleLegalsAndLoginScopeConsent(url, popWebViewDelegate, reloadWebViewDelegate)
            }
        }
    }

    // On acceptance the login scope consent form is loaded next
    fun handleLegalsAndLoginScopeConsent(
        url: Uri,
        popWebViewDelegate: () -> Unit,
        reloadWebViewDelegate: () -> Unit,
    ) {
        val status = url.getQueryParameter("status")

        // Only the status query parameter is read. Any status other than the two listed, or no
        // status at all, closes the screen with neither logout nor acceptance.
        when (status) {
            "declined" -> {
                onConsentDeclined()
                popWebViewDelegate()
            }

            "accepted" -> {
                // The state must change before the reload, or the reload would fetch the legal
                // form again.
                consentState.value = ConsentState.LoginScopeChanged
                reloadWebViewDelegate()
            }

            else -> {
                popWebViewDelegate()
            }
        }
    }

    fun handleLegalsConsent(url: Uri, popWebViewDelegate: () -> Unit) {
        val status = url.getQueryParameter("status")

        // An unrecognised or missing status calls neither callback, but the screen is always
        // closed afterwards.
        if (status == "declined") {
            onConsentDeclined()
        } else if (status == "accepted") {
            onConsentAccepted()
        }

        popWebViewDelegate()
    }

    fun handleLoginScopeConsent(url: Uri, popWebViewDelegate: () -> Unit) {
        val code = url.getQueryParameter("code")

        // An error parameter takes precedence. A URL carrying both error and code counts as
        // declined, while one carrying neither only closes the screen.
        if (url.getQueryParameter("error") != null) {
            onConsentDeclined()
        } else if (code != null) {
            onConsentAccepted()
        }

        popWebViewDelegate()
    }

    fun onConsentDeclined() {
        L.logDebug { "onConsentDeclined(): user declined consent - logout initiated" }
        // Logout is started without a completion callback, so this returns before logout finishes.
        LoginManager.logout(LoginManager.LogoutReason.ConsentDeclined)
    }

    fun setPresenting(presenting: UIPresenting) {
        this.presenting = presenting
    }

    companion object
}
