/*
 * Works out whether a vehicle's security center is set up by calling the vehicle-tracking
 * "configuration" endpoint. 200 and 404 are both accepted. The result comes from three inputs: the
 * service status given at construction, the HTTP status and the x-ProcessHints header.
 * Combinations that match no rule produce null.
 */
package technology.cariad.cat.mbb.vehicletracking

import android.net.Uri
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList

class SetupStatusRequest(
  mbbConnector: MBBConnector,
  operationList: OperationList,
  val serviceStatus: OperationList.Service.Status
) : VehicleTrackingAuthorizedRequest<SetupStatus?>(
  mbbConnector = mbbConnector,
  operationList = operationList
) {
  override fun buildRequest(
    baseUri: Uri,
    mbbEndpoint: MBBEndpoint,
    authorizationHeaders: Map<String, String>
  ): HttpRequest {
    return MBBHttpRequestBuilder(
      mbbConnector = connector,
      method = Method.get,
      baseUri = baseUri,
      endpoint = mbbEndpoint.appendPath("configuration")
    )
      .setAuthorizationHeaders(authorizationHeaders)
      .addHeader(Header.acceptCharset, "utf-8")
      .setAcceptedContentTypes(
        setOf(
          ContentType.applicationJson,
          ContentType("text/xml"),
          ContentType("application/octet-stream")
        )
      )
      .build()
  }

	/**
	 * Listing 404 here lets a not-found reply reach parseResponse as a normal result, where it can
	 * mean NOT_SETUP.
	 */
	override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok,HttpStatus.notFound)

	override val operationId: OperationId
        get() = OperationId.G_REQSTATUS

  override fun parseResponse(httpResponse: HttpResponse): SetupStatus? {
    // A missing header gives null here. The checks below treat null the same as a blank value.
    val processHints = httpResponse.headers[Header("x-ProcessHints")]

    // Security center is not set up
    if (serviceStatus is OperationList.Service.Status.Disabled && httpResponse.status == HttpStatus.notFound) {
      return SetupStatus.NOT_SETUP
    }

    // Security center is in provisioning state - header starts with "InProvisioning"
    if (serviceStatus is OperationList.Service.Status.Disabled && httpResponse.status == HttpStatus.ok && processHints
        ?.startsWith("InProvisioning", true) == true
    ) {
      // The prefix match ignores case, so a header starting with "inprovisioning" also gives
      // PENDING.
      return SetupStatus.PENDING
    }

    // Security center is configured but without license
    if (serviceStatus is OperationList.Service.Status.Disabled && httpResponse.status == HttpStatus.ok && (processHints == null || processHints.isBlank())) {
      // A header that is only whitespace counts as blank here, just like a missing one.
      return SetupStatus.MISSING_LICENSE
    }

    // Security center is set up and license is valid
    if (serviceStatus == OperationList.Service.Status.Enabled && httpResponse.status == HttpStatus.ok && (processHints == null || processHints.isBlank())) {
      // Enabled is matched with == against the status object, while Disabled is matched with an is
      // type check.
      return SetupStatus.SETUP
    }

    // Security center is set up with license and in provisioning state
    if (serviceStatus == OperationList.Service.Status.Enabled && httpResponse.status == HttpStatus.ok && processHints
        ?.startsWith("InProvisioning", true) == true
    ) {
      // Enabled with a 404 reply matches none of these rules and falls through to null.
      return SetupStatus.SETUP_AND_PROVISIONING
    }

    // Examples that reach this line: Disabled with 200 and a header "Other", or Enabled with 404.
    return null
  }
}
