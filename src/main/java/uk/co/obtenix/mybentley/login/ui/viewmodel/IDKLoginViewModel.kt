/*
 * Drives the identity-kit web login. It builds a LoginWebAuth from the environment's scopes, an
 * optional prefilled e-mail and the device's language tags, and wraps it in the form the base
 * WebFormViewModel shows. The auth flow reports through handleLoginResult, which publishes into
 * loginResult for observers, while errors appear as onboarding banners. With a token in hand,
 * callers use completeLogin to set up the account and logout to end the session.
 */
package uk.co.obtenix.mybentley.login.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bentleyui.components.BannerGroup
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.token.JWTToken
import technology.cariad.cat.idk.webauth.LoginWebAuth
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.errorhandling.LoginError
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.awaitLogout
import uk.co.obtenix.mybentley.login.data.LoginScopes
import uk.co.obtenix.mybentley.login.domain.IDKLoginWebForm
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getString
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

internal class IDKLoginViewModel(
    val backendConfiguration: BackendConfiguration,
    private val identityKitConnector: IdentityKit.Connector,
    eMail: String?,
) : WebFormViewModel() {

    /**
     * Null until the web auth reports; it then holds the success or failure result passed to
     * handleLoginResult.
     */
    val loginResult: MutableBindable<Result<JWTToken, SDKError>?> = mutableBindableOf(null)

    /**
     * Most specific tag first, recomputed on each read: locale en_GB gives ["en-gb", "en"].
     */
    private val languageTags: List<String>
        get() = Locale.getDefault().let { locale ->
            listOf("${locale.language.lowercase()}-${locale.country.lowercase()}", locale.language)
        }

    /**
     * Created eagerly at construction; the callback routes every login outcome into loginResult.
     * The token is both stored by the connector and picked up here, so the id token reaches
     * handleLoginResult.
     */
    internal val loginWebAuth: LoginWebAuth = LoginWebAuth(
        connector = identityKitConnector,
        scopes = LoginScopes.scopesFor(backendConfiguration.environment),
        prefilledUsername = eMail,
        forceLogin = false,
        uiLocales = languageTags,
        pickupToken = true,
        storeToken = true,
    ).apply {
        setCallback { result ->
            handleLoginResult(
                when (result) {
                    is Success -> result.result?.let { Success<JWTToken, SDKError>(it.idToken) }
                        ?: Failure(IdentityKit.Error.NoTokenAvailable("Login redirect delivered no token"))
                    is Failure -> Failure(result.error)
                }
            )
        }
    }

    override val webForm: IDKLoginWebForm = IDKLoginWebForm(
        title = getString(R.string.login_title),
        authManager = loginWebAuth,
    )

    private fun handleLoginResult(result: Result<JWTToken, SDKError>) {
        loginResult.value = result
    }

    override fun onError(error: SDKError) {
        BannerNotification.presentSdkError(
            error = error,
            title = getString(R.string.login_error_title),
            group = BannerGroup.ONBOARDING,
        )
    }

    /**
     * The e-mail comes from the connector's current user info and is passed on as null when no
     * user info is loaded.
     */
    suspend fun completeLogin(jwtToken: JWTToken): LoginError? {
        val userInfo = identityKitConnector.userInfoLoadable.value()
        return LoginManager.initializeAccount(
            email = userInfo?.email,
            token = jwtToken
        )
    }

    suspend fun logout(logoutReason: LoginManager.LogoutReason) {
        // Switches to Dispatchers.Default while waiting and resumes on the caller's context once
        // awaitLogout returns.
        withContext(Dispatchers.Default) {
            LoginManager.awaitLogout(logoutReason)
        }
    }
}
