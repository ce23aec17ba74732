/*
 * Refreshes a connector's web session by following an authorization request through its redirects.
 * refreshWebSession first waits for the OpenID configuration and a valid token response through
 * ensurePreconditions, then builds a PKCE pair and a login URL and hands them to updateSession.
 * updateSession requests each URL, records any Set-Cookie value in the WebView CookieManager and
 * follows https redirects until one uses the connector's redirect scheme. handleRedirect then
 * either only parses that redirect or completes the login, depending on pickupToken. A failure at
 * any step is converted and returned unchanged up the chain.
 */
package technology.cariad.cat.idk.webauth

import android.net.Uri
import android.webkit.CookieManager
import java.security.SecureRandom
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.openid.OpenIDConfiguration
import technology.cariad.cat.idk.token.TokenResponse
import technology.cariad.cat.observing.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert
import technology.cariad.cat.utility.result.getErrorOrNull

internal fun IdentityKit.Connector.matchesRedirectScheme(
    redirectURL: Uri,
): Boolean {
    return this.redirectUri.startsWith(prefix = redirectURL.scheme ?: "")
}

/**
 * Loads the OpenID configuration and checks the authentication before calling [handler] with both.
 */
private suspend fun <T> IdentityKit.Connector.ensurePreconditions(
    handler: suspend (OpenIDConfiguration, TokenResponse) -> Result<T, IdentityKit.Error>,
): Result<T, IdentityKit.Error> {

    // The configuration is loaded before authentication is checked. A failure at either step
    // returns at once, so handler never runs.
    val openIDConfiguration = when (val configurationResult = openIDConfigurationLoadable.awaitResult()) {
        is Success -> configurationResult.result
        is Failure -> return configurationResult.convert()
    }

    val tokenResponse = when (val authenticationResult = authenticationManager.checkAuthentication()) {
        is Success -> authenticationResult.result
        is Failure -> return authenticationResult.convert()
    }

    return handler(
        openIDConfiguration,
        tokenResponse,
    )
}

/**
 * Updates the session after receiving a redirect url with an authorization code. It either returns
 * a new access token, or forwards the user to perform an auth.
 */
private suspend fun IdentityKit.Connector.updateSession(
    uri: Uri,
    state: String,
    pickupToken: Boolean,
    codeVerifier: String?,
): Result<AccessToken?, IdentityKit.Error> {

    val request = SessionRequest(
        connector = this,
        authURL = uri,
    )

    // The request result is a pair: the redirect location and an optional Set-Cookie value.
    val requestResult = when (val result = this.performRequest(request = request)) {
        is Success -> result.result
        is Failure -> return result.convert()
    }

    val redirectURL = requestResult.first
    val setCookie = requestResult.second

    if (setCookie != null) {
        val cookieManager = CookieManager.getInstance()
        // The cookie is recorded against the URI that was requested, not against the redirect
        // target.
        cookieManager.setCookie(uri.toString(), setCookie)
    }

    // Tokens obtained on this path are never stored, because storeToken is passed as false.
    if (matchesRedirectScheme(redirectURL = redirectURL)) {
        val tokenResult = handleRedirect(
            redirectURL = redirectURL,
            state = state,
            storeToken = false,
            pickupToken = pickupToken,
            codeVerifier = codeVerifier,
        )
        // Only the access token is kept. It is null whenever handleRedirect returns null, which
        // always happens when pickupToken is false.
        return when (tokenResult) {
            is Failure -> Failure(tokenResult.error)
            is Success -> Success(tokenResult.result?.accessToken)
        }
    }

    return when {
        redirectURL.scheme?.startsWith("https") == true -> {
            // Each https hop repeats the request with the same state and verifier. The chain ends
            // only at the connector's scheme or at a URL that is not https.
            updateSession(
                uri = redirectURL,
                state = state,
                pickupToken = pickupToken,
                codeVerifier = codeVerifier,
            )
        }

        else -> {
            // For example, an http or custom-scheme redirect that does not match the connector's
            // scheme ends here, using the error context of the last request.
            Failure(
                IdentityKit.Error.InvalidRedirectURL(
                    context = request.errorContext,
                    url = redirectURL,
                ),
            )
        }
    }
}

/**
 * Handles incoming redirect urls with websession. Whether this returns a token, or just null
 * depends on whether the [pickupToken] was used while starting the session.
 */
public suspend fun IdentityKit.Connector.handleRedirect(
    redirectURL: Uri,
    state: String,
    storeToken: Boolean,
    pickupToken: Boolean,
    codeVerifier: String?,
): Result<TokenResponse?, IdentityKit.Error> {

    // Without pickup, the redirect is only parsed and checked against the expected state. Any
    // parsed data is discarded.
    if (! pickupToken) {
        when (val result = parseRedirectUrl(redirectURL, state)) {
            is Failure -> return Failure(result.error)
            is Success -> {
                return Success(null)
            }
        }
    }

    // The code verifier must be the one paired with the challenge sent in the login URL.
    return when (
        val result = completeLogin(
            redirectURL = redirectURL,
            state = state,
            storeToken = storeToken,
            codeVerifier = codeVerifier,
        )
    ) {
        is Failure -> Failure(result.error)
        is Success -> Success(result.result)
    }
}

/**
 * Refreshes the web session. The user is forwarded to complete the authentication.
 */
public suspend fun IdentityKit.Connector.refreshWebSession(): IdentityKit.Error? {
    return ensurePreconditions<EmptyResult> { configuration, response ->

        val idToken = response.idToken

        // Each call uses 32 fresh random bytes. The verifier is kept for the code exchange, and
        // the challenge goes into the URL.
        val pkcePair = generatePkcePair(
            supportsPKCE = configuration.supportsS256CodeChallenge(),
            randomBytes = ByteArray(32).also { SecureRandom().nextBytes(it) },
        )
        val codeVerifier = pkcePair.first
        val codeChallenge = pkcePair.second

        // buildLoginUrl returns the URL together with the state it embedded. That state is passed
        // on so the final redirect can be checked against it.
        val loginUrlPair = buildLoginUrl(
            authorizationEndpoint = configuration.authorizationEndpoint,
            scopes = emptyList(),
            prefilledUsername = null,
            identityToken = idToken,
            forceLogin = false,
            uiLocales = null,
            codeChallenge = codeChallenge,
        )

        val loginUrl = loginUrlPair.first
        val state = loginUrlPair.second

        val updateResult =
            updateSession(
                uri = loginUrl,
                state = state,
                pickupToken = false,
                codeVerifier = codeVerifier,
            )

        // Because pickupToken is false, any success becomes EmptyResult. getErrorOrNull then
        // yields null on success.
        when (updateResult) {
            is Success -> Success(EmptyResult)
            is Failure -> updateResult.convert()
        }
    }.getErrorOrNull()
}
