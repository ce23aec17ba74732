/*
 * Base for IdentityKit OAuth requests. Each one authorizes with the client id and secret through
 * ClientAuthorizationProvider, and error bodies are parsed as OAuthServerError. Subclasses only
 * build the request and parse success replies.
 */
package technology.cariad.cat.idk.token

import org.json.JSONException
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.httpclient.defaults.OAuthServerError
import technology.cariad.cat.idk.IdentityKit.Connector
import technology.cariad.cat.idk.IdentityKitRequest

internal abstract class OAuthRequest<ResultType>(
    connector: Connector
) : IdentityKitRequest<ResultType, OAuthServerError>(connector), Authorized {

    /**
     * OAuth2 authorization
     */
    override val authorizationProvider: AuthorizationProvider = ClientAuthorizationProvider(connector)

    /**
     * This is final, so every OAuth request reads error payloads the same way. A body that cannot
     * be read throws the declared exceptions.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    final override fun parsePayload(httpResponse: HttpResponse): OAuthServerError {
        return OAuthServerError(httpResponse)
    }
}
