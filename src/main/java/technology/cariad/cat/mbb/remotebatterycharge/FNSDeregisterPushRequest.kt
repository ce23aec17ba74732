/*
 * Builds an authorized DELETE that removes a push token's subscription. The URL is made of the Mal
 * base URI, the package-level endpoint path, and subscriptions/ followed by the app's environment
 * value, client id and token. These three values are read from the connector's authentication
 * manager each time the request is built. Only HTTP 200 is expected, and the response body is
 * ignored.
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
 * HTTP method:         DELETE
 * Path:                subscriptions/<environment>/<client_id>/<token>
 * Description:         Remove the push token from the push notification service.
 *
 * @return               EmptyResult
 *
 * @see                  MBBConnector
 */
class FNSDeregisterPushRequest(
    mbbConnector: MBBConnector,
    private val urlFormat: MBBConnector.URLFormat,
    private val token: String
) : MBBAuthorizedRequest<EmptyResult>(mbbConnector) {

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok)

    override val requestIdentifier: String
        get() = "MBBConnector.fns.delete"

    /**
     * The when over urlFormat has only the Mal branch. Because it is used as an expression it must
     * stay exhaustive, so any new URLFormat subtype needs a branch here before this code compiles.
     */
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.delete,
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

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }
}
