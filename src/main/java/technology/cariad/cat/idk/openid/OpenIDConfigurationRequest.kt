/*
 * Fetches the OpenID configuration with a GET to the connector's configured URL. A successful JSON
 * response becomes an OpenIDConfiguration whose localTimeDelay is the server's clock minus the
 * device's, and error responses become JsonServerError.
 */
package technology.cariad.cat.idk.openid

import java.util.Date
import org.json.JSONException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.idk.IdentityKit.Connector
import technology.cariad.cat.idk.IdentityKitRequest

internal class OpenIDConfigurationRequest internal constructor(connector: Connector) :
    IdentityKitRequest<OpenIDConfiguration, JsonServerError>(
        connector
    ) {
    override val requestIdentifier: String = "IdentityKitConnector.GetOpenIDConfiguration"

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
        return JsonServerError(httpResponse)
    }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): OpenIDConfiguration {
        // Sampled while parsing, after the response has arrived.
        val localDate = java.util.Date()
        // When the response has no date, local time is used, which makes the offset zero.
        val date = httpResponse.date ?: localDate
        // The offset is in milliseconds and positive when the server is ahead; a server at
        // 12:00:05 and a device at 12:00:00 give 5000.
        return OpenIDConfiguration(
            httpResponse.jsonObject,
            date.time - localDate.time
        )
    }

    override fun request(): HttpRequest {
        return HttpRequest(Method.get, connector.openIDConfigurationURL)
    }
}
