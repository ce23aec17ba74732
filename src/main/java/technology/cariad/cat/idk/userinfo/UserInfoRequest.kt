/*
 * Fetches user profile claims with a GET to baseUrl, carrying only the authorization headers
 * passed in by the AuthorizedIDKRequest base. It parses the JSON body with the UserInfo
 * constructor that expects the server's snake_case keys.
 */
package technology.cariad.cat.idk.userinfo

import android.net.Uri
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.idk.AuthorizedIDKRequest
import technology.cariad.cat.idk.IdentityKit

internal class UserInfoRequest(
    connector: IdentityKit.Connector,
    private val baseUrl: Uri
) : AuthorizedIDKRequest<UserInfo>(connector) {

    override val requestIdentifier: String = "IdentityKitConnector.UserInfo"

    override fun buildRequest(
        authorizationHeaders: Map<String, String>
    ) =
        HttpRequest(
            method = Method.get,
            baseUrl = baseUrl,
            headers = authorizationHeaders.mapKeys { Header.fromString(it.key) },
            containsSensitiveContent = true
        )

    override fun parseResponse(httpResponse: HttpResponse) = UserInfo(httpResponse.jsonObject)
}
