/*
 * Asks whether a security-PIN authorization is required before a given service operation runs. It
 * sends an authorized GET under the vehicle authorization path and wraps the JSON response in
 * SecurityPINAuthInfo.
 */
package technology.cariad.cat.mbb.rolesandrights

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId

/**
 * Two pairs of identifiers play different roles. The overridden serviceId and operationId are
 * fixed to profilesAndTimer and requestExtAuthV200 and are handed to the base class together with
 * operationList. serviceIdToPerform and operationIdToPerform only shape the URL path.
 */
internal class PrepareSecurePINV2AuthenticationRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val serviceIdToPerform: ServiceId,
    private val operationIdToPerform: OperationId
) : RequestWithServiceIdAndOperationId<SecurityPINAuthInfo>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.malBaseUrl

    override val endpoint: MBBEndpoint
        get() = authorizationVehicleEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.rolesAuthorizationV2

    override val operationId: OperationId
        get() = OperationId.requestExtAuthV200

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The suffix has no leading slash, so it relies on the endpoint ending in one, as
        // authorizationVehicleEndpoint does. With service "S" and operation "O", the path becomes
        // rolesrights/authorization/v2/vehicles/{vin}/services/S/operations/O/security-pin-auth-requested.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("services/" +
                serviceIdToPerform.rawValue +
                "/operations/" + operationIdToPerform.rawValue +
                "/security-pin-auth-requested")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override fun parseResponse(httpResponse: HttpResponse): SecurityPINAuthInfo =
        SecurityPINAuthInfo(httpResponse.jsonObject)

}
