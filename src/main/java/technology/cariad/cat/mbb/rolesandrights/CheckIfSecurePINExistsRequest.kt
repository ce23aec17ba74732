/*
 * Checks whether the user has already defined a security PIN. buildRequest issues an authorized
 * GET to the check-if-defined path under the security PIN v2 user endpoint on malBaseUrl.
 * parseResponse turns the securityPinDefined object of the reply into a CheckIfDefinedResponse.
 */
package technology.cariad.cat.mbb.rolesandrights

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBHttpRequestBuilder

class CheckIfSecurePINExistsRequest(
    mbbConnector: MBBConnector
) : MBBAuthorizedRequest<CheckIfSecurePINExistsRequest.CheckIfDefinedResponse>(mbbConnector) {

    /**
     * version defaults to null when the reply omits it, while defined has no default and must be
     * present for decoding to succeed.
     */
    @Serializable
    data class CheckIfDefinedResponse(val version: SecurityPINVersion? = null, val defined: Boolean)

    override val requestIdentifier: String get() = "MBBConnector.spin.check-if-defined"

    override fun buildRequest(
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(
            connector,
            Method.get,
            connector.malBaseUrl,
            securityPinV2UserEndpoint.appendPath("/check-if-defined")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(Header.accept, "application/vnd.vwg.rolesAndRightsSecurityPinDefined_v2_0_0+json")
            .build()

    /**
     * The answer is nested under securityPinDefined. If that key is missing, a
     * SerializationException is thrown. Decoding the nested object fails the same way when it
     * lacks defined.
     */
    override fun parseResponse(httpResponse: HttpResponse): CheckIfDefinedResponse =
        httpResponse.parseJsonElement(Json)
            .jsonObject["securityPinDefined"]
            ?.let { Json.decodeFromJsonElement<CheckIfDefinedResponse>(it) }
            ?: throw SerializationException("[securityPinDefined] not found in response")
}
