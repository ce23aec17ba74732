/*
 * Fetches a vehicle's pairing information with a GET to
 * usermanagement/users/v1/vehicles/{vin}/pairing. An empty reply means no pairing exists.
 * expectedStatuses accepts both OK and NO_CONTENT. parseResponse maps NO_CONTENT to null and turns
 * any other accepted reply into a PairingInformation.
 */
package technology.cariad.cat.mbb.rolesandrights

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class GetPairingStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
) : RequestWithServiceIdAndOperationId<PairingInformation?>(mbbConnector, operationList) {
    override val serviceId: ServiceId = ServiceId.securityPinV2
    override val operationId: OperationId = OperationId.getPairingStatus
    /**
     * These values are set once at construction, unlike the getters in the PIN completion request.
     * A later change to the connector's base URL therefore does not reach an existing instance.
     */
    override val baseUri: Uri = mbbConnector.malBaseUrl
    override val endpoint: MBBEndpoint = MBBEndpoint("usermanagement/users/v1/vehicles/{vin}/")

    /**
     * NO_CONTENT is listed so that a vehicle without pairing gets through as the null result
     * instead of an unexpected status.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)

    override fun parseResponse(httpResponse: HttpResponse): PairingInformation? {
        // No content means there is no pairing information.
        return if (httpResponse.status == HttpStatus.noContent) {
            null
        } else {
            // The "pairingInfo" object of the body is passed to the PairingInformation
            // constructor.
            httpResponse.jsonObject.getObjectInstance("pairingInfo") { PairingInformation(it) }
        }
    }

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        return MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("pairing"))
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }
}
