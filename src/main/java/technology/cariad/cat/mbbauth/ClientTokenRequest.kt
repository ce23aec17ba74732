/*
 * Requests an access token. It POSTs the given parameter map URL-form encoded to
 * mobile/oauth2/v1/token under oAuthUrl, with the client ID in the X-Client-ID header. The
 * response body is parsed into a TokenResponse. A map of the kind built by
 * AuthenticationParameters.toMap fits this parameters argument.
 */
package technology.cariad.cat.mbbauth

import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.UnrecognizedResponseException

/**
 * Class for retrieving an access token from the auth service.
 *
 * @property clientID The ID of the current OAuth client.
 * @property parameters The prepared set of parameters to send.
 */
internal class ClientTokenRequest(
    authenticationManager: AuthenticationManager,
    private val clientID: String,
    private val parameters: Map<String, String>
) : AuthenticationRequest<TokenResponse>(authenticationManager) {
    /**
     * The whole response JSON object goes to TokenResponse, which does the field parsing.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): TokenResponse =
        TokenResponse(httpResponse.jsonObject)

    override val requestIdentifier: String = "MBBAuth.auth.token"

    /**
     * The parameters are sent as form-encoded fields, not as JSON.
     */
    @Throws(ConnectorErrorOccurredException::class)
    override fun request(): HttpRequest =
        HttpRequest.Builder(
            Method.post,
            authenticationManager.oAuthUrl,
            "mobile/oauth2/v1/token"
        )
            .setHeaders(mapOf(
                Header.xClientIdHeader to clientID
            ))
            .setParameters(parameters)
            .setParameterEncoding(ParameterEncoding.URL_FORM)
            .build()
}
