/*
 * Defines a complete request by joining three roles: building the outgoing HttpRequest, parsing a
 * successful response into ResultType, and, through RequestErrorParser, parsing error payloads and
 * mapping them into connector errors typed by ConnectorErrorType. Implementers supply
 * parseResponse here; the building and error parts come from the inherited interfaces.
 */
package technology.cariad.cat.httpclient

import org.json.JSONException

interface Request<ResultType, ErrorPayloadType, ConnectorErrorType : ConnectorError>:
    RequestBuilder,
    RequestErrorParser<ErrorPayloadType, ConnectorErrorType> {
    /**
     * Parses the contents of the specified HTTP response as [ResultType]. This function is primarily
     * used for reading the success content of an HTTP response. If an exception occurs, no
     * action is taken. If parsing contents of an error is required, use [parsePayload].
     * Any thrown exception may be handled within the connector.
     *
     * @param httpResponse The HTTP response with contents to parse.
     * @return The modeled result from parsing the contents of the HTTP response.
     */
    @Throws(
        JSONException::class,
        ConnectorErrorOccurredException::class,
        InvalidResponseException::class,
        UnrecognizedResponseException::class
    )
    fun parseResponse(httpResponse: HttpResponse): ResultType
}
