/*
 * Asks the MBB backend for the remote vehicle tracker call center number of one vehicle. The
 * overrides supply each piece of a single POST: the base URI, the endpoint, the service and
 * operation ids, the authorization scope, the body, the response parsing and the error mapping.
 * The operation ids also pick the scope from the system operation list. A successful reply ends up
 * as a CallCenter read through its server-shape constructor.
 */
package technology.cariad.cat.mbb.remotevehicletracker

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.MBBJsonServerError
import technology.cariad.cat.mbb.RequestWithSystemOperationList
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.rolesandrights.SystemOperationList
import technology.cariad.cat.mbbauth.MBBAuthProvider
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.putString

/**
 * This MBB request loads the call center phone number of a remote vehicle tracker.
 *
 * @param mbbConnector - The connector to use with this request
 * @param vin - The vehicle identification number for the request
 * @param systemOperationList - A list containing information about the operations supported
 * by the MBB system
 */
class CallCenterRequest(
    mbbConnector: MBBConnector,
    val vin: String,
    systemOperationList: SystemOperationList
) : RequestWithSystemOperationList<CallCenter>(mbbConnector, systemOperationList) {

    override fun resolveEndpoint() = callRequestEndpoint

    override fun operationId(): SystemOperationList.Service.Operation.Id =
        SystemOperationList.Service.Operation.Id.callRequest

    override fun serviceId(): SystemOperationList.Service.Id =
        SystemOperationList.Service.Id.callRequest

    /**
     * Posts to callRequestEndpoint extended by the requested path segment, with the JSON body from
     * buildServiceBody and the headers given by the authorization provider.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(connector, Method.post, baseUri, mbbEndpoint.appendPath("requested"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setJsonObjectBody(
                buildServiceBody()
            )
            .build()

    /**
     * The server wraps the answer in genericInfo; the JSON constructor of CallCenter then reads
     * callInfo and callCenterPhoneNumber inside that object.
     */
    override fun parseResponse(httpResponse: HttpResponse): CallCenter {
        return httpResponse.jsonObject.getObjectInstance("genericInfo") { CallCenter(it) }
    }

    /**
     * Writes the remote vehicle tracker service id under the path crqm then serviceId, naming
     * which service the call center is wanted for.
     */
    internal fun buildServiceBody(): JSONObject =
        JSONObject()
            .putString(ServiceId.rvt.rawValue, "crqm", "serviceId")

    /**
     * Only this exact error code becomes the typed CallCenterNotFound error carrying the request's
     * errorContext; every other payload goes to the base mapping.
     */
    override fun mapErrorPayload(errorPayloadType: MBBJsonServerError): MBBError? {
        if (errorPayloadType.errorCode == "ccss.callcenterrequest.searchcallcenter.8400.404")
            return MBBError.RemoteVehicleTracker(RemoteVehicleTrackerError.CallCenterNotFound(errorContext))

        return super.mapErrorPayload(errorPayloadType)
    }

    /**
     * Built anew on each access. The scope is looked up in the system operation list for the call
     * request service and operation. When the list yields none, the authentication manager's
     * default scope is used. The vin is passed along with it.
     */
    override val authorizationProvider
        get() = MBBAuthProvider(
            connector.authenticationManager,
            systemOperationList.resolveOperationScope(serviceId(), operationId())
                ?: connector.authenticationManager.oAuthScope,
            vin
        )

    /**
     * Uses the connector's malBaseUrl as the base that the endpoint path is appended to.
     */
    override fun resolveBaseUri(): Uri = connector.malBaseUrl
}
