/*
 * Common base for Places HTTP requests: it fixes the base URL, the error types and the GET request
 * shape, while subclasses supply path, operationName, contentTypes, extra params and response
 * parsing. request() assembles these into one URL-encoded GET, and HTTP failures are wrapped as
 * GooglePlacesError.Http.
 */
package technology.cariad.cat.google.places

import android.net.Uri

import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.RedirectConfiguration
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.defaults.JsonServerError

internal val BASE_URL: Uri = Uri.parse(
    "https://maps.googleapis.com/maps/api/place"
)

internal abstract class GooglePlacesRequest<ResponseType>(
    val apiKey: String,
    val clientId: String?
) : Request<ResponseType, JsonServerError, GooglePlacesError> {

    override val errorClass = GooglePlacesError::class.java
    val baseUri: Uri = BASE_URL

    abstract val contentTypes: Set<ContentType>

    abstract val path: String

    abstract val operationName: String

    // The getter builds a new map on each access, so overrides may mutate super.params without
    // affecting later calls.
    open val params: MutableMap<String, String>
        get() {
            return buildParams(
                apiKey,
                clientId
            )
        }

    override val payloadClass: Class<GooglePlacesError>
        get() = errorClass

    override val requestIdentifier: String get() {
        // For example, an operationName of loadPhotoData yields GooglePlaces.loadPhotoData.
        return "GooglePlaces.$operationName"
    }

    override fun toConnectorError(httpError: HttpError): GooglePlacesError {
        return GooglePlacesError.Http(
            httpError
        )
    }

    override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
        return JsonServerError(
            httpResponse
        )
    }

    // Example: apiKey k with clientId null gives {key=k}; with clientId c it gives {key=k,
    // client=c}.
    fun buildParams(apiKey: String, clientId: String?): MutableMap<String, String> {
        val results = mutableMapOf(
            "key" to apiKey
        )
        clientId?.let {
            results += "client" to it
        }
        return results
    }

    // Final, so every subclass sends the same request shape; params is read here through the
    // possibly overridden getter, and protocol redirects are followed.
    final override fun request(): HttpRequest {
        return HttpRequest.Builder(
            Method.get,
            baseUri,
            path
        ).setParameters(
            params
        ).setParameterEncoding(ParameterEncoding.URL).setAcceptedContentTypes(
            contentTypes
        ).setFollowRedirects(RedirectConfiguration.FOLLOW_PROTOCOL_REDIRECTION).build()
    }
}
