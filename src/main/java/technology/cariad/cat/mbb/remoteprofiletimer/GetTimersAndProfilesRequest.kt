/*
 * Fetches the vehicle's current timers and profiles from the profiles-and-timer service. The base
 * request class drives the call through the hooks overridden here: the service and operation ids,
 * a GET on the timerandprofile path, and parsing of the reply into a RemoteProfileTimerReport. An
 * optional from date is the only input, and it becomes a query parameter when it is set.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import android.net.Uri
import java.util.Date
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.formatDate
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class GetTimersAndProfilesRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val from: Date? = null
) : RequestWithServiceIdAndOperationId<RemoteProfileTimerReport>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {
    override val baseUri = connector.malBaseUrl
    override val endpoint = technology.cariad.cat.mbb.remoteprofiletimer.endpoint

    override val serviceId get() = ServiceId.profilesAndTimer

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath(path = "timerandprofile")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setParameters(queryParams)
            .build()
    }

    override val operationId get() = OperationId.G_PROFILETIMER

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): RemoteProfileTimerReport {
        val responseJson = httpResponse.jsonObject
        // The report is built from the nested timerAndProfileList object, not from the whole
        // response body.
        return responseJson.getObjectInstance("timerAndProfileList") { RemoteProfileTimerReport(it) }
    }

    /**
     * Recomputed on each read: it is null when from is unset, and otherwise holds a single from
     * entry with the date as produced by formatDate.
     */
    private val queryParams: Map<String, String>?
        get() = from?.let { mapOf("from" to from.formatDate()) }
}
