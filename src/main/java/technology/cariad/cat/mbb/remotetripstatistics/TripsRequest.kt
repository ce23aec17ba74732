/*
 * Fetches the trips of one type within a date range and turns the response into Trip objects.
 * buildRequest forms a GET to tripdata/ plus the type value under the trip statistics endpoint,
 * with type, from and to sent as URL query parameters. parseResponse then reads the tripData array
 * using the server-format Trip constructor.
 */
package technology.cariad.cat.mbb.remotetripstatistics

import android.net.Uri

import java.util.Date

import org.json.JSONException

import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.formatDate

class TripsRequest(
        mbbConnector: MBBConnector,
        operationList: OperationList,
        val type: TripType,
        val from: Date,
        val to: Date
) : RequestWithServiceIdAndOperationId<List<Trip>>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = euTripStatisticsEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.tripStatistic

    /**
     * The map is rebuilt on each access, so from and to are formatted when the request is built.
     * The type parameter is always the literal list, independent of the TripType placed in the
     * path.
     */
    private val queryParameters: Map<String, String>
        get() = mapOf(
                "type" to "list",
                "from" to from.formatDate(),
                "to" to to.formatDate()
        )


    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest {
        return MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("tripdata/${type.value}"))
                .setAuthorizationHeaders(authorizationHeaders)
                .setParameters(queryParameters)
                .setParameterEncoding(ParameterEncoding.URL)
                .build()
    }

    override val operationId
        get() = OperationId.G_DATA_ALT

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): List<Trip> {
        // A 204 response carries no trip data, so an empty list is returned before the response
        // JSON is read.
        if (HttpStatus.noContent == httpResponse.status) {
            return listOf()
        }

        // Reads the tripData entries nested under tripDataList. If that list is absent the result
        // is an empty list rather than null.
        return httpResponse
                .jsonObject
                .decodeListInstantiatedOrNull("tripDataList", "tripData") { jsonObject ->
                    Trip(jsonObject)
                }?.toList() ?: listOf()
    }

    /**
     * Both 200 and 204 are accepted, which matches the two branches of parseResponse.
     */
    override val expectedStatuses : Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)
}
