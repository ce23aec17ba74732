/*
 * Downloads one certificate document, selected by type in the path and scoped by country and VIN,
 * and returns it as raw bytes. It extends VehicleTrackingRequest directly, so only the general
 * error mapping applies and the agreement codes do not.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Parameter
import technology.cariad.cat.httpclient.UnrecognizedResponseException

/**
 * A request to get the certificate of a certificate type.
 *
 * @property country The country code.
 * @property vin The vehicle identification number (VIN).
 * @property certificateType A certificate type.
 *
 */
public class GetCertificateRequest internal constructor(
    connector: Connector,
    private val baseUri: Uri,
    private val country: String,
    private val vin: String,
    private val certificateType: String
) : VehicleTrackingRequest<ByteArray>(connector) {

    override val requestIdentifier: String
        get() = "mybentley.qm.certificate"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        // For example, certificateType "C1" targets certificates/C1 under the VTS base URI.
        val builder = BentleyHttpRequestBuilder(
            method = Method.get,
            endpoint = EndpointVts(baseUri, "certificates/$certificateType")
        )

        // The VIN is sent twice, in the vinHeader header and as a query parameter next to country.
        // Only application/pdf is declared acceptable.
        return builder
            .setAuthorizationHeaders(authorizationHeaders)
            .setAcceptedContentTypes(setOf(ContentType("application/pdf")))
            .addHeader(vinHeader, vin)
            .addParameter(Parameter("country", country))
            .addParameter(Parameter("vin", vin))
            .build()
    }

    @Throws(UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): ByteArray {
        // An absent body is treated as an unrecognized response instead of returning null, so
        // callers always get bytes or an exception. A body that is present but empty still passes.
        return httpResponse.data ?: throw UnrecognizedResponseException(
            httpResponse,
            "data missing in response"
        )
    }
}
