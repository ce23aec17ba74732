/*
 * Fetches the vehicle's stored parked position as a GET on the position path under the car-finder
 * endpoint, using the connector's falBaseUrl. buildRequest gets the base URI, endpoint and
 * authorization headers as parameters. parseResponse turns the reply into a CarFinderLocation. A
 * 204 reply yields null, meaning no stored position. A 200 reply is read from its
 * storedPositionResponse object.
 */
package technology.cariad.cat.mbb.carfinder

import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class FindCarRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
) : RequestWithServiceIdAndOperationId<CarFinderLocation?>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    /**
     * Fully qualified so that it names the package-level endpoint. Inside this class the bare name
     * would resolve to this property itself.
     */
    override val endpoint: MBBEndpoint
        get() = carFinderEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.carFinder

    override val operationId: OperationId
        get() = OperationId.FIND_CAR

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // Accepts both the request's own contentType and plain JSON.
        return MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint.appendPath("position")
        ).setAuthorizationHeaders(authorizationHeaders)
            .setAcceptedContentTypes(setOf(carFinderContentType, ContentType.applicationJson))
            .build()
    }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): CarFinderLocation? {
        // 204 is checked before jsonObject is touched, because a no-content reply has no body to
        // parse. The null is passed on by handleFindCarResult as Success(null).
        return if (httpResponse.status == HttpStatus.noContent) {
            null
        } else {
            // The location is built only from the nested storedPositionResponse object, not from
            // the top-level body.
            httpResponse.jsonObject
                .getObjectInstance("storedPositionResponse") {
                    FindCarRequest.parseLocation(it)
                }
        }
    }

    /**
     * 204 is listed next to 200 so that the null branch in parseResponse has a status to match.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)

    companion object {
        // Hands the storedPositionResponse object whole to CarFinderLocation's constructor.
        fun parseLocation(it: JSONObject): CarFinderLocation {
            return CarFinderLocation(it)
        }
    }
}
