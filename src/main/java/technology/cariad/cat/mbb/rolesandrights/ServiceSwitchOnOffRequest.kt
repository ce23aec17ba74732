/*
 * Switches one service of the vehicle on or off: a PUT of the wanted service status to the
 * service status endpoint of the vehicle, under the service's id. The backend answers with no
 * content.
 */
package technology.cariad.cat.mbb.rolesandrights

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.utility.extensions.putString

internal class ServiceSwitchOnOffRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val serviceIdentifier: ServiceId,
    private val operation: Operation
) : RequestWithServiceIdAndOperationId<Unit>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.malBaseUrl

    override val endpoint: MBBEndpoint
        get() = serviceStatusEndpoint

    override val serviceId: ServiceId
        get() = serviceIdentifier

    override val operationId: OperationId
        get() = operation.operationId

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest = MBBHttpRequestBuilder(
        connector,
        Method.put,
        baseUri,
        mbbEndpoint.appendPath(serviceIdentifier.rawValue)
    )
        .setAuthorizationHeaders(authorizationHeaders)
        .setJsonObjectBody(org.json.JSONObject().putString(operation.status, "serviceStatus", "status"))
        .build()

    override fun parseResponse(httpResponse: HttpResponse) = Unit

    /**
     * The two switches, with the operation they need and the status they set.
     */
    enum class Operation(val operationId: OperationId, val status: String) {
        SWITCH_ON(OperationId.SWITCH_ON, "Enabled"),
        SWITCH_OFF(OperationId.SWITCH_OFF, "Disabled")
    }
}
