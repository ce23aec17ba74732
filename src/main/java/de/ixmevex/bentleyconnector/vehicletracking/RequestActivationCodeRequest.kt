/*
 * Asks the backend to send an activation code for one vehicle to a given phone number.
 * buildRequest receives the authorization headers and makes a POST to
 * registration/send-activation-code under baseUri. The VIN goes in a header and the phone number
 * goes in the JSON body. Only 200 OK is listed as expected, and the response body is ignored.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult

public class RequestActivationCodeRequest internal constructor(
  connector: Connector,
  private val baseUri: Uri,
  private val vin: String,
  private val phoneNumber: PhoneNumber,
) : UserRegistrationRequest<EmptyResult>(connector) {
  public override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.ok)

  override val requestIdentifier: String = "mybentley.qm.activationcode"

  @Throws(ConnectorErrorOccurredException::class)
  override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
    BentleyHttpRequestBuilder(Method.post, EndpointVts(baseUri, "registration/send-activation-code"))
      .setAuthorizationHeaders(authorizationHeaders)
      .addHeader(vinHeader, vin)
      .setJsonBody(phoneNumber.toJsonObject())
      .build()

  /**
   * On success the body carries nothing the caller needs, so the shared EmptyResult is returned
   * without reading it.
   */
  override fun parseResponse(httpResponse: HttpResponse): EmptyResult =
    EmptyResult
}
