/*
 * Describes the dealer-list call: its endpoint, the accepted content type, and how a response body
 * is turned into Dealer objects.
 */
package de.ixmevex.bentleyconnector.dealers

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyRequest
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.JsonObject
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse

internal class DealersRequest(authURL: Uri) : BentleyRequest<List<Dealer>>() {
    override val requestIdentifier: String = "mybentley.qm.dealers"

    /**
     * Pairs the constructor's authURL with the customer dealers path.
     */
    override val endpoint = EndpointAuth(authURL, "api/dealers/v1/customer")

    override val contentTypes = setOf(ContentType("application/json"))

    override fun parseResponse(httpResponse: HttpResponse): List<Dealer> {
        // parseDealer is handed to parseItems as the per-item decoder, so each item becomes one
        // Dealer.
        return parseItems(
            httpResponse = httpResponse,
            createItem = ::parseDealer
        )
    }

    companion object {
        fun parseDealer(jsonObject: JsonObject): Dealer {
            return json.decodeFromJsonElement(Dealer.serializer(), jsonObject)
        }
    }
}
