/*
 * Builds the authorized HTTP DELETE that removes stored trip data of one trip type, either a
 * chosen set of trips or all of them. The base class drives the request. It takes the base URI,
 * endpoint, service id and operation id from the overrides here and passes them, with
 * authorization headers, into buildRequest. It accepts only a 200 reply, which parseResponse maps
 * to EmptyResult without reading the body.
 */
package technology.cariad.cat.mbb.remotetripstatistics

import android.net.Uri
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class DeleteTripsRequest internal constructor(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val tripType: TripType,
    private val tripIds: List<String>?
) : RequestWithServiceIdAndOperationId<EmptyResult>(
    mbbConnector,
    operationList
) {
    override val baseUri: Uri get() = connector.falBaseUrl
    override val endpoint: MBBEndpoint get() = euTripStatisticsEndpoint
    override val serviceId: ServiceId get() = ServiceId.tripStatistic

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest {

        // A null id list selects every trip through an "all" parameter with no value. Otherwise
        // the ids are comma-joined, so listOf("a", "b") gives tripids=a,b, and an empty list gives
        // an empty tripids value.
        val parameters = if(tripIds == null) {
            mapOf("all" to "")
        } else {
            mapOf("tripids" to tripIds.joinToString(","))
        }

        // The trip type's value becomes the last path segment under tripdata on the endpoint.
        return MBBHttpRequestBuilder(connector, Method.delete, baseUri, mbbEndpoint.appendPath("tripdata/${tripType.value}"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setParameters(parameters)
            .setParameterEncoding(ParameterEncoding.URL)
            .build()
    }

    override val operationId: OperationId get() = OperationId.G_DATA_ALT

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }

    override val expectedStatuses: Array<HttpStatus> get() = arrayOf(HttpStatus.ok)
}
