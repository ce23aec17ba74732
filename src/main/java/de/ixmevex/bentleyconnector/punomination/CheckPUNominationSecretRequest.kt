/*
 * Asks the nomination service whether a nomination secret already exists for a VIN, sending an
 * authorized POST with body {"vin": ...} to the secret check path. Apart from that path and the
 * operation name, it matches the primary-user check, including how the reply becomes a Boolean.
 */
package de.ixmevex.bentleyconnector.punomination

import android.net.Uri
import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method

internal class CheckPUNominationSecretRequest(identityProvider: IdentityProvider,
                                              baseUrl: Uri,
                                              private val vin: String) : AuthorizedBentleyRequest<Boolean>(identityProvider) {
    override val requestIdentifier: String
        get() = "mybentley.qm.PrimaryUserNominationRequestCheck"

    /**
     * Built once per request instance; endpoint hands back this same object on every read.
     */
    private val endpointAuth = EndpointAuth(baseUrl, "api/secret/v1/check")

    override val endpoint: EndpointAuth
        get() = endpointAuth

    override val method: Method = Method.post

    override val contentTypes: Set<ContentType> = setOf(ContentType("application/json"))

    override val body: JsonObject?
        get() = buildJsonObject {
            put("vin", vin)
        }

    override fun parseResponse(httpResponse: HttpResponse): Boolean {
        // Parsed with the shared json instance; a body that is not a JSON object throws here.
        val responseJson = httpResponse.parseJsonElement(json).jsonObject
        val assigned = responseJson["assigned"]?.jsonPrimitive

        // A missing "assigned" key gives false, so the result is never null; a value other than
        // true or false, including null, throws.
        return assigned?.boolean ?: false
    }
}
