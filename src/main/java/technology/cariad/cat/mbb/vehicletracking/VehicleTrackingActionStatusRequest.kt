/*
 * Polls the state of a vehicle tracking command that was issued earlier. It GETs commands/
 * followed by the id of the action it was given. It returns a copy of that action with state and
 * error taken from the response. The action passed in is never changed, so callers must keep the
 * returned copy.
 */
package technology.cariad.cat.mbb.vehicletracking

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.getObjectPath

internal class VehicleTrackingActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: VehicleTrackingAction,
) : VehicleTrackingAuthorizedRequest<VehicleTrackingAction>(mbbConnector, operationList) {

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest = MBBHttpRequestBuilder(
        connector,
        Method.get,
        baseUri,
        mbbEndpoint.appendPath("commands/${action.id}"),
    )
        .setAuthorizationHeaders(authorizationHeaders)
        .build()

    override val operationId
        get() = OperationId.G_VTSCOMMAND

    /**
     * The whole result comes from the vtsCommand object; every other field of the action is
     * carried over unchanged from the constructor argument.
     */
    override fun parseResponse(httpResponse: HttpResponse): VehicleTrackingAction {
        val commandObject = httpResponse.jsonObject.getObjectPath("vtsCommand")
        // Unlike the error below, state is decoded with no null fallback.
        val state: VehicleTrackingAction.State = commandObject.decodeStringEnum("state")
        // The error is read from vtsError.code and may be null. A null here replaces any error the
        // passed action carried, so a clean poll clears an earlier error in the copy.
        val error: VehicleTrackingActionError? =
            commandObject.decodeStringEnumOrNull(
                "vtsError",
                "code"
            )
        return action.copy(state = state, error = error)
    }

}
