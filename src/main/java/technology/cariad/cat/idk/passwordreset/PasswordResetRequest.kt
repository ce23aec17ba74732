/*
 * Describes the authorized POST to api/v1/emails/<email>/reset-password under the given base URL.
 * The JSON body carries the connector's client ID and the user's language, and the response body
 * is ignored.
 */
package technology.cariad.cat.idk.passwordreset

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.JsonBody
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.idk.AuthorizedIDKRequest
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.utility.extensions.putString

class PasswordResetRequest(
    connector: IdentityKit.Connector,
    private val baseURL: Uri,
    private val userEmail: String,
    private val language: String
) : AuthorizedIDKRequest<EmptyResult>(connector) {

    override val requestIdentifier: String = "IdentityKitConnector.ResetPassword"

    /**
     * The authorization headers supplied by AuthorizedIDKRequest are the only headers. The email
     * is placed into the path exactly as given, with no encoding applied here.
     */
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        return HttpRequest(
            method = Method.post,
            baseUrl = baseURL,
            endpoint = "api/v1/emails/${userEmail}/reset-password",
            headers = authorizationHeaders.mapKeys { Header.fromString(it.key) },
            body = JsonBody(
                JSONObject()
                    .putString(connector.clientId, "appId")
                    .putString(language, "language")
            )
        )
    }

    /**
     * Every response that reaches parsing maps to the single EmptyResult value, so the body is
     * never read.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }
}
