/*
 * Lists the certificate type names available for a VIN in a country by querying the certificates
 * endpoint and taking the type field of each entry. Error codes go through the general
 * vehicle-tracking mapping.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import de.ixmevex.bentleyconnector.common.parseJsonBody
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Parameter

/**
 * A request to get the list of certificate types available for specific vehicle identification number (VIN).
 *
 * @property country The country code.
 * @property vin The vehicle identification number (VIN).
 *
 */
public class GetCertificateTypesRequest internal constructor(
    connector: Connector,
    private val baseUri: Uri,
    private val country: String,
    private val vin: String,
) : VehicleTrackingRequest<List<String>>(connector) {

    override val requestIdentifier: String
        get() = "mybentley.qm.certificatetype"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        val builder = BentleyHttpRequestBuilder(
            method = Method.get,
            endpoint = EndpointVts(baseUri, "certificates")
        )

        // Uses the same VIN header and the same country and vin query parameters as the
        // single-certificate request, but does not restrict the accepted content types.
        return builder
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(vinHeader, vin)
            .addParameter(Parameter("country", country))
            .addParameter(Parameter("vin", vin))
            .build()
    }

    override fun parseResponse(httpResponse: HttpResponse): List<String> {
        // If certType is missing or is not an array, list is null, and the method returns an empty
        // list rather than an error.
        val list = httpResponse.parseJsonBody().jsonObject["certType"] as? JsonArray

        // Entries that are not objects, that lack type, or whose type is JSON null are dropped:
        // [{"type":"A"},{"type":null},{"name":"B"}] yields ["A"].
        return list?.mapNotNull { (it as? JsonObject)?.get("type")?.jsonPrimitive?.contentOrNull } ?: emptyList()
    }
}
