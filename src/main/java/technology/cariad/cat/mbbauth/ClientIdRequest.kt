/*
 * Registers the client with the auth service. It POSTs a JSON body to mobile/register/v1 under
 * oAuthUrl; the body holds the client name and the manager's app information. The client_id string
 * is then read from the response JSON. Error handling comes from AuthenticationRequest.
 */
package technology.cariad.cat.mbbauth

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString

/**
 * Class for retrieving a Client ID from the auth service.
 *
 * @property clientName A human "readable" name for the current client.
 */
internal class ClientIdRequest(
    authenticationManager: AuthenticationManager,
    private val clientName: String
) : AuthenticationRequest<String>(authenticationManager) {
    /**
     * The response must be a JSON object with a client_id string at the top level.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): String =
        httpResponse.jsonObject.getStringPath("client_id")

    override val requestIdentifier: String = "MBBAuth.auth.register"

    /**
     * Builds the JSON body for registration.
     */
    private fun buildRegistrationBody(): JSONObject {
        // appInformation is read each time a body is built, so the body reflects the manager's
        // current value.
        val appInformation = authenticationManager.appInformation

        // For platform and brand the body sends their value property, not the objects themselves.
        return JSONObject()
            .putString(clientName, "client_name")
            .putString(appInformation.platform.value, "platform")
            .putString(appInformation.deviceType.value, "client_brand")
            .putString(appInformation.appName, "appName")
            .putString(appInformation.appVersion, "appVersion")
            .putString(appInformation.reverseDNS, "appId")
    }

    /**
     * The path is resolved against authenticationManager.oAuthUrl, so the manager must supply that
     * URL before a request is built.
     */
    @Throws(ConnectorErrorOccurredException::class)
    override fun request(): HttpRequest =
        HttpRequest.Builder(
            Method.post,
            authenticationManager.oAuthUrl,
            "mobile/register/v1"
        )
            .setJsonObjectBody(buildRegistrationBody())
            .build()
}
