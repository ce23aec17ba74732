/*
 * Defines how a request turns an error response into a ConnectorError. parsePayload reads the
 * response body as a payload, mapErrorPayload may turn that payload into a ConnectorError, and
 * toConnectorError maps client-level HttpErrors. errorContext attaches the request's unique
 * identifier so that errors can be traced back to the request. Only mapErrorPayload,
 * errorContext, requestIdentifier and payloadClass have defaults.
 */
package technology.cariad.cat.httpclient

import org.json.JSONException
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

interface RequestErrorParser<ErrorPayloadType, ConnectorErrorType : ConnectorError> {
    /**
     * Lets a [RequestErrorParser] map an unhandled error payload. By default no mapping is done.
     *
     * @param errorPayloadType The output of a call to [RequestErrorParser.parsePayload].
     * @return A [ConnectorError], or null if the payload is not mapped.
     */
    @Throws(UnrecognizedResponseException::class)
    fun mapErrorPayload(errorPayloadType: ErrorPayloadType): ConnectorErrorType? {
        // Null signals that the payload was not mapped; the default returns null for every
        // payload, including a null one.
        return null
    }

    /**
     * The contextualized error context associated with the [RequestErrorParser]. By default, a
     * header representing the unique request ID is included.
     */
    val errorContext: ContextualizedErrorContext
        // Builds the context from a single pair, keyed by the unique-request-identifier key and
        // valued with requestIdentifier. An override that leaves out this pair drops the
        // identifier from errors.
        get() = ContextualizedErrorContext(
            Pair(
                first = ContextualizedErrorContextKey.httpUniqueRequestIdentifierKey,
                second = requestIdentifier
            )
        )

    /**
     * The unique identifier of the request, added to the error context. By default the request's
     * class name.
     */
    val requestIdentifier: String
        get() = javaClass.name

    /**
     * The runtime class of the request's connector error, which the erased type parameter cannot
     * provide on the JVM.
     */
    val errorClass: Class<*>

    /**
     * The class that an error handed back for this request must be an instance of.
     */
    val payloadClass: Class<*>
        get() = errorClass

    /**
     * Parses the contents of the specified HTTP error response as [ErrorPayloadType]. This function is primarily
     * used to read the error response from a server. Otherwise, if an exception occurs while parsing,
     * no action is taken. Any thrown exception may be handled within the connector.
     *
     * @param httpResponse The HTTP error response with contents to parse.
     * @return The modeled result from parsing the contents of the HTTP response.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    fun parsePayload(httpResponse: HttpResponse): ErrorPayloadType

    /**
     * Maps the [HttpError] to a [ConnectorError].
     *
     * @param httpError The HTTP client level error/
     * @return A mapped [ConnectorError].
     */
    fun toConnectorError(httpError: HttpError): ConnectorErrorType
}
