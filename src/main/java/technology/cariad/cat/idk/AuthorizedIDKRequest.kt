/*
 * Base for Identity Kit requests that need authorization. It exposes the connector's
 * authentication manager as the authorization provider, sends the headers it is given to the
 * subclass's buildRequest, and parses server error bodies as JsonServerError.
 */
package technology.cariad.cat.idk

import org.json.JSONException
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnexpectedAuthorizationException
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.httpclient.defaults.JsonServerError

abstract class AuthorizedIDKRequest<ResultType: Any?> (
  connector: IdentityKit.Connector
): IdentityKitRequest<ResultType, JsonServerError>(
  connector = connector
), Authorized {

  override val authorizationProvider: AuthorizationProvider
    get() = connector.authenticationManager

  abstract fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest
  /**
   * This is final, so subclasses must implement buildRequest. The headers pass through unchanged
   * as its authorization headers.
   */
  final override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest =
    buildRequest(headers)

  @Throws(JSONException::class, UnrecognizedResponseException::class)
  override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
    return JsonServerError(httpResponse)
  }

  /**
   * This is final and only delegates to the inherited request(), so subclasses cannot change how
   * it is assembled. It may throw on connector or authorization failures.
   */
  @Throws(ConnectorErrorOccurredException::class, UnexpectedAuthorizationException::class)
  final override fun request(): HttpRequest = super.request()
}
