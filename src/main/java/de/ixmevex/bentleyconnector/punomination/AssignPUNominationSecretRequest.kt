/*
 * Sends an authorized POST asking the primary-user nomination service to assign a secret for one
 * VIN, and decodes the reply into a PUNominationSecret. The endpoint is fixed at construction from
 * the base URL, the body is rebuilt from the VIN on each read, and parseResponse turns the
 * response body into the result.
 */
package de.ixmevex.bentleyconnector.punomination

import android.net.Uri
import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.common.parseJsonBody
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method

internal class AssignPUNominationSecretRequest(identityProvider: IdentityProvider,
                                               baseUrl: Uri,
                                               private val vin: String) : AuthorizedBentleyRequest<PUNominationSecret>(identityProvider) {
    override val requestIdentifier: String
        get() = "mybentley.qm.PrimaryUserNominationRequestAssign"

    private val endpointAuth = EndpointAuth(baseUrl, "api/secret/v1/assign")

    override val endpoint: EndpointAuth
        get() = endpointAuth

    override val method: Method = Method.post

    override val contentTypes: Set<ContentType> = setOf(ContentType("application/json"))

    /**
     * For a VIN of "X" this yields {"vin":"X"}, the only field sent.
     */
    override val body: JsonObject?
        get() = buildJsonObject {
            put("vin", vin)
        }

    override fun parseResponse(httpResponse: HttpResponse): PUNominationSecret {
        // The default Json configuration needs all four fields and rejects undeclared keys, so
        // either mismatch throws rather than yielding null.
        return Json.decodeFromJsonElement(PUNominationSecret.serializer(), httpResponse.parseJsonBody().jsonObject)
    }
}
