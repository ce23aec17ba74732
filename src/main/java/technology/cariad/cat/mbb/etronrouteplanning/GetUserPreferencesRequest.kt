/*
 * Fetches the user's route planning preferences with an authorized GET under the MAL base URL and
 * parses the "userPreferences" object from the JSON reply. It reports service emobRoutePlanner and
 * operation gPreferences, which is the pair that the service's fetchUserPreferences runs.
 */
package technology.cariad.cat.mbb.etronrouteplanning

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

class GetUserPreferencesRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : EtronRoutePlanningRequest<UserPreferences>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.malBaseUrl

    /**
     * The endpoint path is given as a literal here instead of coming from a shared helper.
     */
    override val endpoint: MBBEndpoint
        get() = MBBEndpoint("bs/etronrp/v1/")

    override val serviceId: ServiceId
        get() = ServiceId.emobRoutePlanner

    /**
     * Example: appending "preferences" to "bs/etronrp/v1/" gives the path
     * bs/etronrp/v1/preferences under the base URI, with the supplied authorization headers
     * attached.
     */
    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest = MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("preferences"))
        .setAuthorizationHeaders(authorizationHeaders)
        .build()

    /**
     * The reply key is "userPreferences", not the "preferences" path segment. The declared
     * exceptions pass to the caller uncaught.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): UserPreferences =
        httpResponse.jsonObject.getObjectInstance("userPreferences") { UserPreferences(it) }

    override val operationId: OperationId
        get() = OperationId.G_PREFERENCES
}
