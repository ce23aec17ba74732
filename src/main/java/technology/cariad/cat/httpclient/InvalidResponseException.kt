/*
 * Reports a response that could not be used, converting itself into an HttpError.InvalidResponse
 * that carries its message and optional status.
 */
package technology.cariad.cat.httpclient

data class InvalidResponseException(
    override val message: String,
    val httpStatus: HttpStatus? = null
): HttpClientException(message) {
    override fun toHttpError(): HttpError {
        return HttpError.InvalidResponse(
            reason = message,
            httpStatus = httpStatus
        )
    }
}
