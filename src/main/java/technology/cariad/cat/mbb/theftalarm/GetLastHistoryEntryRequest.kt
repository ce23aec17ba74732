/*
 * Fetches only the most recent theft alarm entry with a GET to "history/last" and wraps it in a
 * TheftAlarmReport. The report's refreshDate is the time of parsing. A 404 is an expected outcome
 * that means there is no entry, and it yields a report with a null alert. The request shares
 * SecurityPinV1 and GNhist with GetHistoryRequest, and key() appends ".last" to the inherited key.
 */
package technology.cariad.cat.mbb.theftalarm

import android.net.Uri
import org.json.JSONObject
import java.util.Date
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
import technology.cariad.cat.utility.extensions.getObjectInstance

class GetLastHistoryEntryRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
): RequestWithServiceIdAndOperationId<TheftAlarmReport>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        return MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("history/last"))
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override val endpoint get() = technology.cariad.cat.mbb.theftalarm.endpoint
    override val serviceId get() = ServiceId.dwap
    override val operationId get() = OperationId.G_NHIST

    /**
     * refreshDate comes from Date() at parse time, so it records when the response was handled
     * rather than any time sent by the server.
     */
    override fun parseResponse(httpResponse: HttpResponse): TheftAlarmReport {
        return TheftAlarmReport(
            alert = if (httpResponse.status == HttpStatus.notFound) {
                null
            } else {
                // For a 200, the alert is read from the "dwaPushHistoryEntry" object in the
                // server's format.
                httpResponse
                    .jsonObject
                    .getObjectInstance("dwaPushHistoryEntry") { parseAlert(it) }
            },
            refreshDate = Date()
        )
    }

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.notFound)

    /**
     * A base key k becomes "k.last", which sets this request's key apart from the plain inherited
     * one.
     */
    override val requestIdentifier: String
        get() = super.requestIdentifier + ".last"

    companion object {
        private fun parseAlert(jsonObject: JSONObject): TheftAlarmAlert {
            return TheftAlarmAlert(jsonObject)
        }
    }
}
