/*
 * Fetches the removal state of one mobile key and folds it into a given MobileKeyReturnAction. The
 * base request class drives the call through the overrides here: it takes the base URI and
 * endpoint, the mobile key sales service id and the mobile keys operation id, then uses
 * buildRequest to make a GET and parseResponse to read the result. Both an ok and a not-found
 * reply are accepted. A missing key or an unreadable removal state yields null rather than an
 * updated action.
 */
package technology.cariad.cat.mbb.mobilekey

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
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.getObjectPath

class MobileKeyReturnActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: MobileKeyReturnAction
) : RequestWithServiceIdAndOperationId<MobileKeyReturnAction?>(
    mbbConnector,
    operationList
) {
    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = vehicleEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.mobileKeySales

    /**
     * notFound is listed next to ok because parseResponse maps a not-found reply to a null result.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() {
        return arrayOf(
            HttpStatus.ok,
            HttpStatus.notFound
        )
        }

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The key is addressed by the action's id, so an id of 7 gives the path
        // keysystem/mobilekeys/7 under the vehicle endpoint.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("keysystem/mobilekeys/${action.id}")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.G_MOBILEKEYS

    /**
     * Reads mobileKey.removalState. When it decodes to a MobileKeyRemovalState, the result is a
     * copy of the action whose permission carries that state, with every other field unchanged;
     * otherwise the result is null.
     */
    override fun parseResponse(httpResponse: HttpResponse): MobileKeyReturnAction? {
        if (httpResponse.status == HttpStatus.notFound) {
            return null
        }

        val json = httpResponse.jsonObject
        val removalState = json.getObjectPath("mobileKey")
            .decodeStringEnumOrNull<MobileKeyRemovalState>("removalState")
        return if (removalState != null) {
            action.copy(
                permission = action.permission.copy(removalState = removalState)
            )
        } else {
            null
        }
    }
}
