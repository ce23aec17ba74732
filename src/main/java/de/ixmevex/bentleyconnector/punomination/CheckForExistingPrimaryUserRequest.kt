/*
 * Asks the primary-user nomination service whether a primary user is already assigned to a VIN,
 * through an authorized POST whose JSON body carries only the VIN. The endpoint is resolved once
 * from the base URL at construction, and parseResponse reduces the reply to a single Boolean.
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

internal class CheckForExistingPrimaryUserRequest(identityProvider: IdentityProvider,
                                                  baseUrl: Uri,
                                                  private val vin: String) : AuthorizedBentleyRequest<Boolean>(identityProvider) {
    override val requestIdentifier: String
        get() = "mybentley.qm.PrimaryUserNominationExistingPrimaryUserCheck"

    private val endpointAuth = EndpointAuth(baseUrl, "api/nomination/v1/primaryuser/check")

    override val endpoint: EndpointAuth
        get() = endpointAuth

    override val method: Method = Method.post

    override val contentTypes: Set<ContentType> = setOf(ContentType("application/json"))

    override val body: JsonObject?
        get() = buildJsonObject {
            put("vin", vin)
        }

    /**
     * Never returns null: a missing "assigned" key yields false, so both {} and {"assigned":false}
     * mean no primary user.
     */
    override fun parseResponse(httpResponse: HttpResponse): Boolean {
        val responseJson = httpResponse.parseJsonElement(json).jsonObject
        val assigned = responseJson["assigned"]?.jsonPrimitive

        // A value that is not a JSON true or false, JSON null included, makes boolean throw; a
        // body that is not an object already throws at jsonObject.
        return assigned?.boolean ?: false
    }
}
