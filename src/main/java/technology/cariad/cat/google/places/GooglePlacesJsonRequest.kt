/*
 * Base for Places requests whose response is JSON: it reads the body's status field and either
 * hands the object to a subclass parser or turns the status into a thrown error. Subclasses
 * implement parseResults for OK and parseZeroResults for ZERO_RESULTS. Statuses that
 * errorFromStatus maps become ConnectorErrorOccurredException, and any other status becomes
 * UnrecognizedResponseException.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject

import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringPath

internal abstract class GooglePlacesJsonRequest<ResultType>(
    apiKey: String,
    clientId: String?,
) : GooglePlacesRequest<ResultType>(apiKey, clientId) {

    override fun parseResponse(
        httpResponse: HttpResponse,
    ): ResultType {
        val responseJson = httpResponse.jsonObject
        val status = responseJson.getStringPath("status")

        // ZERO_RESULTS is checked before the error mapping, so an empty search reaches the
        // subclass as a normal result rather than as the ZeroResults error.
        if (status == "ZERO_RESULTS") {
            return parseZeroResults(responseJson)
        }

        if (status == "OK") {
            return parseResults(responseJson)
        }

        val errorMessage = responseJson.errorMessage

        // A null from errorFromStatus means the status is not a known API error, so control falls
        // through and throws with the whole response attached.
        errorFromStatus(status, errorMessage)?.let {
            throw ConnectorErrorOccurredException(it)
        }
        throw UnrecognizedResponseException(httpResponse)
    }

    abstract fun parseResults(json: JSONObject): ResultType

    abstract fun parseZeroResults(json: JSONObject): ResultType

    override val contentTypes: Set<ContentType>
        get() = setOf(ContentType.applicationJson)
}

@Suppress("ReturnCount")
internal fun errorFromStatus(
    statusCode: String,
    errorMessage: String?,
): GooglePlacesError.API? {
    // Returns null for OK and for any unlisted status, so callers must read null as "not an API
    // error"; for example "FOO" gives null.
    return when (statusCode) {
        "REQUEST_DENIED" -> GooglePlacesError.API.RequestDenied(errorMessage)
        "INVALID_REQUEST" -> GooglePlacesError.API.InvalidRequest(errorMessage)
        "OVER_QUERY_LIMIT" -> GooglePlacesError.API.OverQueryLimit(errorMessage)
        "UNKNOWN_ERROR" -> GooglePlacesError.API.UnknownError(errorMessage)
        "NOT_FOUND" -> GooglePlacesError.API.NotFound(errorMessage)
        "ZERO_RESULTS" -> GooglePlacesError.API.ZeroResults(errorMessage)
        "OK" -> null
        else -> null
    }
}

internal val JSONObject.errorMessage: String?
    get() = optStringPath("error_message")
