/*
 * Fetches the plug-and-charge report of a vehicle. It GETs status below the package endpoint
 * extended with vehicles/{vin}/, sending the base request's authorization headers. The JSON body
 * is parsed into a PlugAndCharge.Report that holds an optional contract and an optional info
 * status.
 */
package technology.cariad.cat.mbb.plugandcharge

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class GetVehicleStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<PlugAndCharge.Report>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {

    override val baseUri: Uri
        get() = connector.malBaseUrl

    /**
     * The {vin} segment stays literal in this path, so the final path is this endpoint plus
     * status, for example vehicles/{vin}/status.
     */
    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.plugandcharge.endpoint.appendPath("vehicles/{vin}/")

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("status")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()

    override val serviceId: ServiceId
        get() = ServiceId.pnc

    override val operationId: OperationId
        get() = OperationId.getVehicleStatus

    /**
     * The whole response body goes to Report's JSON constructor, and no status check is made here.
     */
    override fun parseResponse(httpResponse: HttpResponse) = PlugAndCharge.Report(
        jsonObject = httpResponse.jsonObject
    )

}
