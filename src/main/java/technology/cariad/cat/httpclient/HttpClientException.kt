/*
 * Base type for HttpClient failures that may carry an HttpError, which completeWithError turns
 * into the request's ConnectorError.
 */
package technology.cariad.cat.httpclient

/**
 * A base exception class for exceptions thrown by the [HttpClient]. Marking them like this allows them
 * to be intercepted in a predictable encapsulated way and translated into a [ConnectorError].
 */
abstract class HttpClientException : Exception {
    /**
     * The [HttpError] that occurred.
     */
    open val httpError: HttpError?
        get() = toHttpError()

    /**
     * Builds the [HttpError] that this exception stands for; null when it has none.
     */
    open fun toHttpError(): HttpError? = null

    /**
     * Creates a new [HttpClientException]
     *
     * @param message The message to use for the exception.
     */
    constructor(message: String) : super(message)

    /**
     * Leaves the message null. When httpError also stays null, completeWithError falls back to the
     * HttpError it is given.
     */
    constructor()
}
