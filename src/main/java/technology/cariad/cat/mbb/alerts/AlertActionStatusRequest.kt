/*
 * Builds a GET request for the status of a single alert action at `basePath/<id>/status`, under
 * the endpoint on the connector's `falBaseUrl`. It returns the action updated with the reported
 * state, or null when none is reported.
 */
package technology.cariad.cat.mbb.alerts

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.extensions.decodeStringEnum

abstract class AlertActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val alertAction: AlertAction
) : RequestWithServiceIdAndOperationId<AlertAction?>(mbbConnector, operationList) {

    /**
     * Set by each alert service. It must not end with a slash, because `/<id>/status` is appended
     * after it.
     */
    abstract val basePath: String

    override val baseUri: Uri
        get() {
            return connector.falBaseUrl
        }

    /**
     * No content and not found are listed next to ok because `parseResponse` turns both into null,
     * which `AlertService` reports as `Vanished`.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() {
            return arrayOf(
                HttpStatus.ok,
                HttpStatus.noContent,
                HttpStatus.notFound
            )
        }

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri,
            mbbEndpoint.appendPath("$basePath/${alertAction.id}/status")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override fun parseResponse(httpResponse: HttpResponse): AlertAction? {
        if (httpResponse.status == HttpStatus.noContent || httpResponse.status == HttpStatus.notFound) {
            return null
        }

        // Only the `status` field is read. Every other field is copied unchanged from
        // `alertAction`, so the result keeps the same id.
        val statusString = httpResponse.jsonObject.decodeStringEnum<AlertAction.State>("status")
        return alertAction.copy(state = statusString)
    }
}
