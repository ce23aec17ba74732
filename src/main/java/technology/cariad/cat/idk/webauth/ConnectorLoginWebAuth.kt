/*
 * Drives a browser-based OpenID Connect authorization-code login for a Connector. buildLoginUrl
 * creates the authorization URL along with a random state, which the caller must keep. When the
 * redirect arrives, completeLogin gives that state and the redirect to parseRedirectUrl, which
 * checks for errors and a matching state and extracts the code. completeLogin then hands the code
 * to the authentication manager's pickupToken. createLoginWebAuth resets proxies first, then wraps
 * the flow in a LoginWebAuth whose callback reports only the ID token.
 */
package technology.cariad.cat.idk.webauth

import android.net.Uri
import java.util.UUID
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.token.JWTToken
import technology.cariad.cat.idk.token.TokenResponse
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert

/**
 * Builds the request URL for the login web authorization.
 *
 * @param authorizationEndpoint: the authorization endpoint URL.
 * @param scopes: a list of scopes to request with the authorization.
 * @param prefilledUsername: if non-`null` providing a username to be pre-filled by the web authorization page.
 * @param identityToken: if non-`null` providing a pre-existing identity token to hint the login procedure.
 * @param forceLogin: whether to enforce the user login regardless of an active session with IDP.
 * @param uiLocales: the list of locales sorted by preference to be used by the web authorization page.
 * @param codeChallenge: an optional code challenge to sign the code flow (PKCE).
 *
 * @return a pair containing the resulting URL and the generated state.
 */
internal fun IdentityKit.Connector.buildLoginUrl(
    authorizationEndpoint: Uri,
    scopes: List<String>,
    prefilledUsername: String?,
    identityToken: JWTToken?,
    forceLogin: Boolean,
    uiLocales: List<String>?,
    codeChallenge: String?,
): Pair<Uri, String>
{
    // State is returned to the caller for matching in parseRedirectUrl; the nonce is sent but not
    // returned.
    val state = UUID.randomUUID().toString()
    val nonce = UUID.randomUUID().toString()

    // Pass the scopes along with "openid".
    val scopes = scopes.toMutableList()
    // The list is copied first so the caller's list is not changed, and "openid" is added only
    // once; for example, ["profile"] becomes "profile openid".
    if (!scopes.contains("openid"))
    {
        scopes.add("openid")
    }

    // Construct the URL.
    val queryParameters = mutableMapOf(
        "response_type" to "code",
        "client_id" to clientId,
        "redirect_uri" to redirectUri,
        "scope" to scopes.joinToString(" "),
        "state" to state,
        "nonce" to nonce,
        "prompt" to if (forceLogin) "login" else "none",
    )

    if (codeChallenge != null)
    {
        queryParameters["code_challenge"] = codeChallenge
        // The method is always declared S256, so the caller's codeChallenge must already be in
        // that form.
        queryParameters["code_challenge_method"] = "S256"
    }

    if (prefilledUsername != null)
    {
        queryParameters["login_hint"] = prefilledUsername
    }

    if (identityToken != null)
    {
        // A token whose rawValue is null adds no id_token_hint.
        identityToken.rawValue?.let {
            queryParameters["id_token_hint"] = it
        }
    }

    if (uiLocales != null)
    {
        // Locales are space-joined in preference order, for example ["de", "en"] gives "de en".
        queryParameters["ui_locales"] = uiLocales.joinToString(" ")
    }

    return authorizationEndpoint.appendQueryParameters(queryParameters) to state
}

internal fun Uri.appendQueryParameters(queries: Map<String, String>): Uri
{
    val builder = buildUpon()

    // Parameters are appended in map insertion order, after any query the endpoint already has,
    // and the builder encodes each value.
    for ((key, value) in queries)
    {
        builder.appendQueryParameter(key, value)
    }

    return builder.build()
}

/**
 * Create a login web authorization.
 *
 * @param scopes: a list of scopes to request with the authorization.
 * @param prefilledUsername: if non-`null` providing a username to be pre-filled by the web authorization page.
 * @param uiLocales: the list of locales sorted by preference to be used by the web authorization page.
 * @param idkTokenHandler: handle the resulting token.
 */
fun IdentityKit.Connector.createLoginWebAuth(
    scopes: List<String> = emptyList(),
    prefilledUsername: String? = null,
    uiLocales: List<String>? = null,
    idkTokenHandler: (Result<JWTToken?, IdentityKit.Error>) -> Unit,
): LoginWebAuth
{
    // Reset the proxies before the authorization flow.
    runBlocking(WorkerScope.coroutineContext) {
        // runBlocking blocks the calling thread until resetProxies finishes, so the reset always
        // completes before the authorization object exists.
        resetProxies()
    }

    val authorization = LoginWebAuth(
        connector = this,
        scopes = scopes,
        prefilledUsername = prefilledUsername,
        storeToken = true,
        uiLocales = uiLocales,
        forceLogin = true,
        pickupToken = true,
    )

    val tokenHandler = { idkTokenResult: Result<TokenResponse?, IdentityKit.Error> ->
        // Handle the result by passing on the tokens.
        val result: Result<JWTToken?, IdentityKit.Error> = when (idkTokenResult)
        {
            is Success ->
            {
                val tokenResponse = idkTokenResult.result
                // A success with a null response is passed on as Success(null), not as a failure.
                Success(tokenResponse?.idToken)
            }
            is Failure ->
            {
                Failure(idkTokenResult.error)
            }
        }

        idkTokenHandler(result)
    }
    // Without this callback, the resulting tokens would never reach idkTokenHandler.
    authorization.setCallback(tokenHandler)

    return authorization
}

/**
 * Parse the redirect URL for the web auth.
 *
 * @param redirectURL: the received redirect URL.
 * @param matchingState: the expected "state" to match.
 *
 * @return the "code" to pick up the token.
 */
internal fun parseRedirectUrl(redirectURL: Uri, matchingState: String): Result<String, IdentityKit.Error>
{
    // Parse "error" parameters if provided.
    redirectURL.getQueryParameter("error")?.let {
        // An "error" parameter wins even when a code is also present; only "login_required" maps
        // to LoginRequired, and every other value becomes AuthorizationError.
        if (it == "login_required")
        {
            return Failure(IdentityKit.Error.LoginRequired(ContextualizedErrorContext.ofReason("Received 'error' query parameter '$it'.")))
        }
        else
        {
            return Failure(IdentityKit.Error.AuthorizationError(ContextualizedErrorContext.ofReason("Received 'error' query parameter '$it'.")))
        }
    }

    // Read the "code" which is essential to procure the token.
    val code = redirectURL.getQueryParameter("code") ?: return Failure(
        IdentityKit.Error.InvalidRedirectURL(
            ContextualizedErrorContext.ofReason("'code' parameter is missing."),
            redirectURL
        )
    )

    // Check the state.
    redirectURL.getQueryParameters("state")?.let {
        // All "state" values are checked and any match is enough; for example, state=a&state=b
        // with matchingState "b" succeeds.
        if (it.firstOrNull { it == matchingState } != null)
        {
            return Success(code)
        }
    }

    // Reached when no state value matches or when state is missing (an empty list), and the
    // message shows every received value.
    return Failure(
        IdentityKit.Error.AuthorizationError(
            ContextualizedErrorContext.ofReason("'state' does not match. Expected '$matchingState' but received '${redirectURL.getQueryParameters("state")}'.")
        )
    )
}

/**
 * Complete the login process by passing the redirect URL.
 *
 * @param redirectURL: the received redirect URL.
 * @param state: the state of the authorization.
 * @param storeToken: whether to store the obtained token response.
 * @param codeVerifier: the optional code verifier that pairs the "code_challenge" from [buildLoginUrl].
 * @return: the idk token.
 */
suspend fun IdentityKit.Connector.completeLogin(
    redirectURL: Uri,
    state: String,
    storeToken: Boolean,
    codeVerifier: String?
): Result<TokenResponse, IdentityKit.Error> {
    // The code is exchanged only after the redirect passes the error, code and state checks; a
    // parse failure is converted to the TokenResponse result type and no request is made.
    return when (val result = parseRedirectUrl(redirectURL, state)) {
        is Success -> return authenticationManager.pickupToken(result.result, storeToken, codeVerifier)
        is Failure -> result.convert()
    }
}
