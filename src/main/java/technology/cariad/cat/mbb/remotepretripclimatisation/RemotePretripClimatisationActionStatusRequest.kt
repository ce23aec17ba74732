/*
 * Fetches the current state of a climatisation action that was started earlier, identified by that
 * action's id. The base request passes the base URI, endpoint and authorization headers to
 * buildRequest, which forms a GET on climater/actions/<id>, and then hands the reply to
 * parseResponse. A 204 or 404 reply yields null. A 200 reply becomes a fresh action that reuses
 * the original action's type.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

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
import technology.cariad.cat.utility.extensions.getObjectInstance

class RemotePretripClimatisationActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: RemotePretripClimatisationAction
) : RequestWithServiceIdAndOperationId<RemotePretripClimatisationAction?>(mbbConnector, operationList) {

    override val serviceId: ServiceId get() = ServiceId.rclima

    override val baseUri: Uri get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint get() = climatisationEndpoint

    override val operationId: OperationId get() = OperationId.G_JOBSTATUS_ALT

    /**
     * 204 and 404 are listed next to 200 because parseResponse turns both into null instead of
     * failing.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.noContent, HttpStatus.notFound, HttpStatus.ok)

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest {

        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("climater/actions/${action.id}")
        ).setAuthorizationHeaders(authorizationHeaders).build()
    }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): RemotePretripClimatisationAction? {

        // Status is checked before the body is read, since a 204 reply carries no body with an
        // action object.
        if (HttpStatus.noContent == httpResponse.status ||
            HttpStatus.notFound == httpResponse.status) {
            return null
        }

        return httpResponse.jsonObject.getObjectInstance("action") { obj ->
            RemotePretripClimatisationAction(obj, action.type)
        }

    }

}
