/*
 * Starts a vehicle-tracking special mode as a pending action. It sends a PUT to the vehicle
 * endpoint plus "specialModes" on falBaseUrl under service sto. The request carries the optional
 * security PIN token, the push token and a JSON body with the mode and its duration. Only 202
 * Accepted counts as success. The "vtsCommand" object in the reply becomes a VehicleTrackingAction
 * tagged with the requested mode. Server error codes that name a VehicleTrackingError.Reason
 * become vehicle-tracking errors; all other errors fall back to the base parsing.
 */
package technology.cariad.cat.mbb.vehicletracking

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.MBBJsonServerError
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.measurement.TimeUnit

class SetSpecialModeRequest(
  mbbConnector: MBBConnector,
  operationList: OperationList,
  val specialMode: SpecialMode,
  val securePinToken: String?

) :
  PendingActionRequest<VehicleTrackingAction>(mbbConnector, operationList) {

	companion object {

		/**
		 * The special mode comes from the request, not the reply, so the action always carries the
		 * mode that was asked for.
		 */
		fun toVehicleTrackingAction(request: SetSpecialModeRequest, it: JSONObject) =
			VehicleTrackingAction(it, request.specialMode)
	}

	override val baseUri: Uri
		get() = connector.falBaseUrl

	override val endpoint: MBBEndpoint
		get() = vehicleEndpoint

	override val serviceId: ServiceId
		get() = ServiceId.vts

	/**
	 * securePinToken is nullable and is passed to setSecurityToken unchanged; the push token is
	 * always requested.
	 */
	override fun buildRequest(
		baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>
	): HttpRequest = MBBHttpRequestBuilder(
		mbbConnector = connector,
		method = Method.put,
		baseUri = baseUri,
		endpoint = mbbEndpoint.appendPath("specialModes")
	).setAuthorizationHeaders(authorizationHeaders)
	 .setSecurityToken(securePinToken)
	 .setIncludePushToken(true)
	 .setJsonObjectBody(buildRequestBody())
	 .build()

  override val operationId: OperationId get() = OperationId.P_VTSSPECIALMODES

  /**
   * The duration is sent in whole minutes. For example, a two-hour special mode is written as 120
   * under "SpecialMode"/"duration", next to the mode's string value.
   */
  fun buildRequestBody(): JSONObject {
    val result = JSONObject()
			.putString(specialMode.mode.value, "SpecialMode", "mode")
      .putInteger(specialMode.duration.convertTo(TimeUnit.MINUTE).toInt(), "SpecialMode", "duration")

    return result
  }

  override fun parseAction(httpResponse: HttpResponse): VehicleTrackingAction {
    return httpResponse.jsonObject.getObjectInstance(
      "vtsCommand",
      instantiate = { toVehicleTrackingAction(this, it) }
    )
  }

  /**
   * Only 202 is expected, so even a 200 reply is not treated as success.
   */
  override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.accepted)

  /**
   * A null error code is looked up as an empty string. If no Reason matches, handling passes to
   * super.parseError.
   */
  override fun mapErrorPayload(errorPayloadType: MBBJsonServerError): MBBError? {
    val errorCode = errorPayloadType.errorCode

    val localErrorType = VehicleTrackingError.Reason::class.findEnumByStringValue(errorCode ?: "")

    if (localErrorType != null) {
      return MBBError.VehicleTracking(VehicleTrackingError(localErrorType, errorContext))
    }

    return super.mapErrorPayload(errorPayloadType)
  }
}
