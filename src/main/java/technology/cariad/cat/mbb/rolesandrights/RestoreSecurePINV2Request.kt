/*
 * Sends the user's security PIN in an authorized POST to the spin/restored path. It succeeds on
 * 204 No Content and returns nothing.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.utility.extensions.putString

internal class RestoreSecurePINV2Request(
    mbbConnector: MBBConnector,
    securePIN: String
) : MBBAuthorizedRequest<EmptyResult>(mbbConnector) {

    /**
     * The body is built once, at construction, and holds the PIN under the key "securityPin".
     * Every call to buildRequest on this instance sends the same object.
     */
    private val body = JSONObject().putString(
            securePIN,
            "securityPin"
        )

    /**
     * Only 204 is listed, so this request expects no response body.
     */
    override val expectedStatuses get() = arrayOf(HttpStatus.noContent)

    override val requestIdentifier: String
        get() = "MBBConnector.spin.v2.restored"

    /**
     * The body is flagged as sensitive content because it carries the PIN.
     */
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.post,
            baseUri = connector.malBaseUrl,
            endpoint = spinV2Endpoint.appendPath("/restored")
        ).setAuthorizationHeaders(authorizationHeaders)
            .setJsonObjectBody(body)
            .setContainsSensitiveContent(true)
            .build()

    /**
     * The response is not read. A 204 has no body to parse.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult

}
