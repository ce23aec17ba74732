/*
 * Fetches every service appointment of a vehicle with a single GET on the appointment endpoint.
 * Only 200 and 204 responses are accepted, and they are turned into an appointment list or null.
 * The base class supplies the endpoint, base URI, service id and error mapping.
 */
package technology.cariad.cat.mbb.serviceappointment

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList

/**
 * Request that fetches all appointments.
 */
internal class GetServiceAppointmentRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) :
    ServiceAppointmentRequest<ServiceAppointmentList?>(mbbConnector, operationList) {

    /**
     * Appends "appointment" to the shared endpoint and sends the caller's authorization headers.
     * The package-wide content types limit which response formats are accepted.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("appointment")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setAcceptedContentTypes(contentTypes)
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.G_SAPP

    /**
     * parseResponse only tells these two statuses apart, so a new accepted status also needs a
     * branch there.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() {
        // 204 means there are no appointments to return.
        return arrayOf(HttpStatus.ok, HttpStatus.noContent)
        }

    override fun parseResponse(httpResponse: HttpResponse): ServiceAppointmentList? {
        return when (httpResponse.status) {
            // An empty 204 gives null rather than an empty list, so callers must treat null as
            // having no appointments.
            HttpStatus.noContent -> return null
            else -> { // assume HttpStatus.ok
                // Every status other than 204 is read as a JSON body in the server format expected
                // by the list's internal constructor.
                ServiceAppointmentList(httpResponse.jsonObject)
            }
        }
    }
}
