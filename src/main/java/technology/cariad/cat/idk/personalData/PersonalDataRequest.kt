/*
 * Loads the personal data of one user: it builds an authorized GET request for that user's record
 * and turns the JSON body of the reply into a PersonalData value.
 */
package technology.cariad.cat.idk.personalData

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.idk.AuthorizedIDKRequest
import technology.cariad.cat.idk.IdentityKit.Connector

class PersonalDataRequest(
    connector: Connector,
    val baseURL: Uri,
    val idkUserId: String
) : AuthorizedIDKRequest<PersonalData>(connector) {

    /**
     * Name under which this request is identified, kept apart from the token and revoke requests.
     */
    override val requestIdentifier: String = "IdentityKitConnector.PersonalData"

    /**
     * The authorization headers come from AuthorizedIDKRequest and are sent unchanged; the user id
     * is put into the path, so "42" gives "v3/customers/42/personalData" under baseURL.
     */
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {

        return HttpRequest(
            method = Method.get,
            baseUrl = baseURL,
            endpoint = "v3/customers/$idkUserId/personalData",
            headers = authorizationHeaders.mapKeys { Header.fromString(it.key) })
    }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): PersonalData {
        // A body that is not a JSON object, or that lacks fields PersonalData needs, ends in the
        // declared exceptions and not in a partial result.
        return PersonalData(httpResponse.jsonObject)
    }
}
