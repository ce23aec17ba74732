/*
 * Builds an authorized POST that registers a push token with the push service, using the same URL
 * layout as the deregister request. The path is the package-level endpoint plus
 * subscriptions/environment/clientId/token, with these values read from the connector's
 * authentication manager each time the request is built. Only HTTP 200 is expected, and the reply
 * is reduced to EmptyResult.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBHttpRequestBuilder

/**
 *
 * HTTP method:         POST
 * Path:                subscriptions/<environment>/<client_id>/<token>
 * Description:         Send the push token to the push notification service.
 *
 * @param token         Push notification token.
 *
 * @return              EmptyResult
 *
 * @see                 MBBConnector
 */
class FNSRegisterPushTokenRequest(
    mbbConnector: MBBConnector,
    private val urlFormat: MBBConnector.URLFormat,
    private val token: String
) : MBBAuthorizedRequest<EmptyResult>(mbbConnector) {

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok)

    override val requestIdentifier: String
        get() = "MBBConnector.fns.post"

    /**
     * The token is put into the path string exactly as passed in. Register and deregister
     * therefore address the same subscription only when both receive the identical token string
     * and the same app information.
     */
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.post,
            baseUri = when (urlFormat) {
                is MBBConnector.URLFormat.Mal -> urlFormat.baseUri
            },
            endpoint = endpoint.appendPath(
                "subscriptions/${checkNotNull(connector.fnsEnvironment) { "MBBConnector.fnsEnvironment is not set" }}/${connector.authenticationManager.getClientId()}/$token"
            )
        ).setAuthorizationHeaders(
            authorizationHeaders = authorizationHeaders
        ).build()
    }

    /**
     * The response is not read; any reply that reaches this point yields EmptyResult.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }
}
