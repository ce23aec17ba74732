/*
 * Fetches security-center details for a vehicle. It sends an authorized GET to the
 * vehicle-tracking endpoint with "SOCInfo" appended, under operation gVtssocinfo. The response's
 * "vtsSOCInfo" object is then turned into a SecureCenter.
 */
package technology.cariad.cat.mbb.vehicletracking

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.extensions.getObjectInstance

class SecureCenterRequest(mbbConnector: MBBConnector, operationList: OperationList) :
  VehicleTrackingAuthorizedRequest<SecureCenter>(
    mbbConnector = mbbConnector,
    operationList = operationList
  ) {

  companion object {
    /**
     * Uses the SecureCenter constructor rather than fromJson because the server payload lists
     * numbers under "phonenumber".
     */
    private fun parseSecureCenter(it: JSONObject) = SecureCenter(it)
  }

  override fun buildRequest(
    baseUri: Uri,
    mbbEndpoint: MBBEndpoint,
    authorizationHeaders: Map<String, String>
  ): HttpRequest {
    return MBBHttpRequestBuilder(
      mbbConnector = connector,
      method = Method.get,
      baseUri = baseUri,
      endpoint = mbbEndpoint.appendPath("SOCInfo")
    )
      .setAuthorizationHeaders(authorizationHeaders)
      .build()
  }

  override val operationId: OperationId
        get() = OperationId.G_VTSSOCINFO

  /**
   * Only the nested "vtsSOCInfo" object is parsed; any other top-level fields of the response are
   * ignored.
   */
  override fun parseResponse(httpResponse: HttpResponse): SecureCenter {
    return httpResponse.jsonObject.getObjectInstance(
      "vtsSOCInfo",
      instantiate = ::parseSecureCenter
    )
  }
}
