/*
 * Fetches the timers-and-profiles report with an authorized GET on the FAL base URL and turns the
 * reply into a TimersAndProfilesReport. The base request class supplies the base URI, endpoint and
 * authorization headers to buildRequest and later passes the response to parseResponse. The
 * UTC-date-format flag given at construction only affects parsing.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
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

/**
 * supportsUTCDateFormat is fixed per request; RemoteDepartureTimeService passes its current
 * supportsUtcDateFormat value each time it builds one.
 */
class TimerAndProfilesRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val supportsUTCDateFormat: Boolean
) : RequestWithServiceIdAndOperationId<TimersAndProfilesReport?>(
        mbbConnector = mbbConnector,
        operationList = operationList
) {
    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.remotedeparturetime.endpoint

    override val operationId: OperationId
        get() = OperationId.G_SETTINGS

    override val serviceId: ServiceId
        get() = ServiceId.timerProgramming

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The path timer/timersandprofiles is appended to the remote departure endpoint handed in
        // by the base class.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("timer/timersandprofiles")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): TimersAndProfilesReport? {
        // 204 No Content means there is no report, so null is returned without parsing; otherwise
        // the response body is parsed as JSON with the stored UTC flag.
        if (httpResponse.status == HttpStatus.noContent) return null
        return TimersAndProfilesReport(httpResponse.jsonObject, supportsUTCDateFormat)
    }

    /**
     * Only 200 OK and 204 No Content are listed as expected statuses, matching the two cases
     * parseResponse handles.
     */
    override val expectedStatuses get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)

}
