/*
 * Drives one browser login: loadURL fetches the OpenID configuration, creates a PKCE verifier and
 * challenge, builds the login URL and keeps the verifier and state in fields. A later redirect is
 * passed with those stored values to the shared handleRedirect function, and its result goes to
 * the registered callback. loadURL must therefore succeed before a redirect arrives, and each new
 * loadURL replaces the stored pair.
 */
package technology.cariad.cat.idk.webauth

import android.net.Uri
import java.security.SecureRandom
import kotlinx.coroutines.launch
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.token.TokenResponse
import technology.cariad.cat.observing.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert

class LoginWebAuth(
    val connector: IdentityKit.Connector,
    private val scopes: List<String>,
    private val prefilledUsername: String?,
    private val forceLogin: Boolean,
    private val uiLocales: List<String>?,
    val pickupToken: Boolean,
    val storeToken: Boolean
) {
    /**
     * Set only by loadURL; while it is null, handleRedirect reports MissingState.
     */
    private var state: String? = null
    private var codeVerifier: String? = null
    /**
     * Receives the credentials result; while null, redirects are ignored.
     */
    private var callback: ((Result<TokenResponse?, IdentityKit.Error>) -> Unit)? = null

    fun isRedirectUrl(redirectURL: Uri): Boolean {
        return connector.matchesRedirectScheme(redirectURL)
    }

    fun handleRedirect(redirectURL: Uri) {
        // Without a callback the redirect is dropped and no coroutine is launched.
        callback?.let { onResult ->
            connector.launch {
                // Read when the coroutine runs, not when handleRedirect is called.
                val state = this@LoginWebAuth.state
                if (state == null) {
                    onResult(Failure(IdentityKit.Error.MissingState))
                } else {
                    val result = connector.handleRedirect(redirectURL, state, storeToken, pickupToken, codeVerifier)
                    onResult(result)
                }
            }
        }
    }

    suspend fun loadURL(): Result<Uri, IdentityKit.Error> {
        val result = connector.openIDConfigurationLoadable.awaitResult()

        return when (result) {
            is Success -> {
                val config = result.result

                // Thirty-two fresh random bytes seed the verifier; the configuration decides
                // whether the challenge may use S256.
                val (verifier, challenge) = connector.generatePkcePair(
                    config.supportsS256CodeChallenge(),
                    ByteArray(32).also { SecureRandom().nextBytes(it) }
                )

                codeVerifier = verifier

                val (loginUrl, state) = connector.buildLoginUrl(
                    config.authorizationEndpoint,
                    scopes,
                    prefilledUsername,
                    null,
                    forceLogin,
                    uiLocales,
                    challenge
                )

                this.state = state

                return Success(loginUrl)
            }
            is Failure -> result.convert()
        }
    }

    fun setCallback(callback: ((Result<TokenResponse?, IdentityKit.Error>) -> Unit)?) {
        this.callback = callback
    }
}
