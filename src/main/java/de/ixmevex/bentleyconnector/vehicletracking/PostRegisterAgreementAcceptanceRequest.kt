/*
 * Sends the user's acceptances of agreements to the agreement/register-acceptances endpoint as a
 * POST and expects no data back. The inherited request flow passes authorization headers to
 * buildRequest, which builds the JSON body from acceptances. parseResponse then ignores the reply
 * body and returns EmptyResult, so only the status of the reply matters.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult

class PostRegisterAgreementAcceptanceRequest(
    connector: Connector,
    val baseUri: Uri,
    val acceptances: List<AcceptanceData>,
) : AgreementRequest<EmptyResult>(connector) {

    /**
     * Only 204 No Content is listed, so a 200 with a body is not among the expected statuses.
     */
    override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.noContent)

    override val requestIdentifier: String = "mybentley.qm.registeragreementacceptance"

    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        BentleyHttpRequestBuilder(Method.post, EndpointVts(baseUri, "agreement/register-acceptances"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setJsonBody(buildBody())
            .build()

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }

    /**
     * Puts each acceptance's own JSON object, in list order, into one array under
     * acceptanceModelList; an empty list still sends an empty array.
     */
    fun buildBody(): JsonObject = buildJsonObject {
        put(
            key = "acceptanceModelList",
            element = JsonArray(
                content = acceptances.map { acceptance ->
                    json.encodeToJsonElement(acceptance.toJsonObject())
                },
            ),
        )
    }
}
