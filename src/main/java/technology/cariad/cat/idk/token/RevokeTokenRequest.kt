/*
 * Sends an OAuth revocation for one refresh token to the given endpoint. It is a form-encoded POST
 * with Basic client authorization, and any successful reply is read as EmptyResult.
 */
package technology.cariad.cat.idk.token

import android.net.Uri
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Parameter
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.idk.IdentityKit.Connector

internal class RevokeTokenRequest(connector: Connector,
                         val baseURL: Uri,
                         val refreshToken: JWTToken): OAuthRequest<EmptyResult>(connector) {

    override val requestIdentifier: String = "IdentityKitConnector.Revoke"

    /**
     * The token travels in the form body and not in the URL. The hint tells the server the value
     * is a refresh token. The headers are the Basic client headers from OAuthRequest.
     */
    override fun buildRequestWithHeaders(headers: Map<String, String>) = HttpRequest(
            method = Method.post,
            baseUrl = baseURL,
            parameters = listOf(
                Parameter("token_type_hint", "refresh_token"),
                Parameter("token", refreshToken.rawValue)
            ),
            parameterEncoding = ParameterEncoding.URL_FORM,
            headers = headers.mapKeys { Header.fromString(it.key) })

    /**
     * The body is ignored; any success reply counts as done.
     */
    override fun parseResponse(httpResponse: HttpResponse) = EmptyResult
}
