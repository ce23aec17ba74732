/*
 * Polls a single honk-and-flash action by GETting its status path, in the remoteHonkAndFlash
 * service and the gReqstatus operation. A 404 is an expected reply and yields null. On a 200, the
 * body's status object supplies the new state and an optional reason, which are merged into a copy
 * of the action passed in.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.optIntOrNull

internal class RemoteHonkAndFlashActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: RemoteHonkAndFlashAction
) : RequestWithServiceIdAndOperationId<RemoteHonkAndFlashAction?>(mbbConnector, operationList) {

    /**
     * @see [Request.baseUri]
     */
    override val baseUri: Uri
        get() = connector.falBaseUrl

    /**
     * @see [Request.endpoint]
     */
    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.remotehonkandflash.endpoint

    /**
     * @see [Request.serviceId]
     */
    override val serviceId: ServiceId
        get() = ServiceId.rhonk

    /**
     * @see [Request.buildRequest]
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // action.id goes straight into the path, so polling needs the id carried by the action
        // that was returned when it was created.
        return MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint.appendPath("honkAndFlash/${action.id}/status")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    /**
     * @see [RequestWithServiceIdAndOperationId.operationId]
     */
    override val operationId: OperationId get() = OperationId.G_REQSTATUS

    /**
     * @see [Request.parseResponse]
     */
    override fun parseResponse(httpResponse: HttpResponse): RemoteHonkAndFlashAction? {
        // Because 404 is listed as an expected status, it reaches this method; returning null then
        // signals that no status exists for this id.
        if (httpResponse.status == HttpStatus.notFound) {
            return null
        }

        // getObjectPath reads the status object, and its statusCode field is decoded into the
        // action's State.
        val statusResponse = httpResponse.jsonObject.getObjectPath("status")

        // All other fields are kept from the original action. statusReason is optional: when
        // absent it stays null, a known code such as 96 maps to ERROR_CODE_96, and unknown codes
        // get new instances.
        return action.copy(
            state = statusResponse.decodeStringEnum("statusCode"),
            statusReason = statusResponse.optIntOrNull("statusReason")?.remoteHonkAndFlashActionError()
        )
    }

    /**
     * Both 404 and 200 are accepted here, and the 404 case is handled by the null return in
     * parseResponse.
     */
    override val expectedStatuses: Array<HttpStatus> get() = arrayOf(HttpStatus.notFound, HttpStatus.ok)
}
