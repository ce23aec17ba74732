/*
 * Describes how a request is built and which response statuses it accepts. buildRequest chooses
 * the builder method by authorization kind, and each builder default throws
 * UnexpectedAuthorizationException. An implementer therefore overrides only the path its request
 * supports, and a call on the other path throws instead of producing a request.
 */
package technology.cariad.cat.httpclient

import technology.cariad.cat.mbb.InvocationUrlInvalidException
import technology.cariad.cat.mbb.InvocationUrlMissingException

/**
 * Provides the contract for building a [HttpRequest] for outbound access.
 */
interface RequestBuilder {
    /**
     * The acceptable HTTP status codes of the response.
     */
    val expectedStatuses: Array<HttpStatus>
        // By default only 200 is accepted; a request that expects 201 or 204 must override this.
        get() = arrayOf(HttpStatus.ok)

    /**
     * Indicates if the specified [HttpStatus] is one recognized as acceptable.
     *
     * @param httpStatus An HTTP status code.
     * @return A boolean value indicating if the HTTP status is accepted.
     */
    fun isExpectedStatus(httpStatus: HttpStatus): Boolean {
        // An empty array means any status is accepted. With the default array, 200 gives true and
        // 204 gives false. Because expectedStatuses is read twice, an override should return
        // the same content on each call.
        return expectedStatuses.isEmpty() || expectedStatuses.contains(httpStatus)
    }

    /**
     * Builds an [HttpRequest] with the given [Authorization].
     *
     * @param authorization The method of authorizing the request.
     * @return An [HttpRequest].
     */
    @Throws(
        ConnectorErrorOccurredException::class,
        UnexpectedAuthorizationException::class,
        InvocationUrlInvalidException::class,
        InvocationUrlMissingException::class
    )
    /**
     * A Headers authorization is passed on with its header map; None goes to request(), which
     * takes no arguments.
     */
    fun buildRequest(authorization: Authorization): HttpRequest =
        when (authorization) {
            is Authorization.Headers -> buildRequestWithHeaders(authorization.headers)
            is Authorization.None -> request()
        }

    /**
     * Builds an [HttpRequest] with the given headers.
     *
     * @param headers The collection of headers used in an authorization.
     * @return An [HttpRequest].
     */
    @Throws(
        ConnectorErrorOccurredException::class,
        UnexpectedAuthorizationException::class,
        InvocationUrlInvalidException::class,
        InvocationUrlMissingException::class
    )
    fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest =
        throw UnexpectedAuthorizationException("Unexpected headers authorization")

    /**
     * Builds an [HttpRequest] without requiring authorization.
     *
     * @return An [HttpRequest].
     */
    @Throws(ConnectorErrorOccurredException::class, UnexpectedAuthorizationException::class)
    fun request(): HttpRequest =
        throw UnexpectedAuthorizationException("This request is expected to have an authorization")
}
