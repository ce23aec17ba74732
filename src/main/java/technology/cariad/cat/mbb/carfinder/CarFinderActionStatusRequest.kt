/*
 * Polls the status of a car finder request started earlier and returns an updated CarFinderAction.
 * The base RequestWithServiceIdAndOperationId supplies connector and permissions. It calls
 * buildRequest with a resolved base URI and authorization headers, then passes the reply to
 * parseResponse. The given action contributes only its id; state and location come from what the
 * server reports.
 */
package technology.cariad.cat.mbb.carfinder

import android.net.Uri
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.optInt

class CarFinderActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val action: CarFinderAction
) : RequestWithServiceIdAndOperationId<CarFinderAction>(mbbConnector, operationList) {

    override val endpoint: MBBEndpoint
        get() = carFinderEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.carFinder

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val operationId: OperationId
        get() = OperationId.G_RQSTAT_ALT1

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint.appendPath("requests/${action.id}/status")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setAcceptedContentTypes(setOf(carFinderContentType, ContentType.applicationJson))
            .build()

    /**
     * Reads the requestStatusResponse object and decodes its status string into a State. It then
     * reads the position only when that key is present.
     */
    override fun parseResponse(httpResponse: HttpResponse): CarFinderAction {
        val statusInfo = httpResponse
            .jsonObject
            .getObjectPath("requestStatusResponse")
        val state = statusInfo
            .decodeStringEnum<CarFinderAction.State>("status")

        // Without a position block the action gets no location. The date is always null on this
        // path because no parking time is read. Latitude and longitude are required once position
        // exists, while the heading stays optional.
        val location = if (statusInfo.has("position"))
            CarFinderLocation(
                date = null,
                coordinate = Coordinate(
                    statusInfo.getIntPath("position", "carCoordinate", "latitude"),
                    statusInfo.getIntPath("position", "carCoordinate", "longitude")
                ),
                heading = statusInfo.optInt("position", "heading", "direction")
            )
        else
            null
        // The original id is kept, so the result refers to the same request as the one polled.
        return CarFinderAction(action.id, state, location)
    }
}
