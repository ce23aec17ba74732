/*
 * Requests a security-PIN transmission challenge. It sends an authorized PUT with no body to the
 * user's spin/challenged path and returns the challenge read from the JSON response.
 */
package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBHttpRequestBuilder

internal class PrepareTransmissionV2Request(
    mbbConnector: MBBConnector,
) : MBBAuthorizedRequest<SecurePINTransmissionChallengeResponseV2>(mbbConnector) {

    override val requestIdentifier: String
        get() = "MBBConnector.spin.v2.challenged"

    /**
     * No body and no accepted statuses are set here, so the inherited defaults decide which
     * responses count as success.
     */
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.put,
            baseUri = connector.malBaseUrl,
            endpoint = spinV2Endpoint.appendPath("/challenged")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()

    /**
     * The parsing is delegated to the JSON constructor, which reads
     * securityPinTransmission.challenge.
     */
    override fun parseResponse(httpResponse: HttpResponse): SecurePINTransmissionChallengeResponseV2 =
        SecurePINTransmissionChallengeResponseV2(
            jsonObject = httpResponse.jsonObject
        )
}
