/*
 * Models an HTTP response status as a plain integer wrapper, with shared instances for common
 * codes and a factory that maps an integer onto them. Because HttpStatus is a data class, equality
 * and hashing depend only on statusCode, so HttpStatus(404) equals notFound whether or not the
 * shared instance was returned. No range check is made; any Int, including zero or a negative
 * value, is accepted.
 */
package technology.cariad.cat.httpclient

data class HttpStatus(
    val statusCode: Int
) {
    companion object {
        val ok = HttpStatus(statusCode = 200)

        val created = HttpStatus(statusCode = 201)

        val accepted = HttpStatus(statusCode = 202)

        val noContent = HttpStatus(statusCode = 204)

        val multipleChoices = HttpStatus(statusCode = 300)

        val movedPermanently = HttpStatus(statusCode = 301)

        val found = HttpStatus(statusCode = 302)

        val seeOther = HttpStatus(statusCode = 303)

        val notModified = HttpStatus(statusCode = 304)

        val temporaryRedirect = HttpStatus(statusCode = 307)

        val permanentRedirect = HttpStatus(statusCode = 308)

        val badRequest = HttpStatus(statusCode = 400)

        val unauthorized = HttpStatus(statusCode = 401)

        val forbidden = HttpStatus(statusCode = 403)

        val notFound = HttpStatus(statusCode = 404)

        val methodNotAllowed = HttpStatus(statusCode = 405)

        val notAcceptable = HttpStatus(statusCode = 406)

        val conflict = HttpStatus(statusCode = 409)

        val gone = HttpStatus(statusCode = 410)

        val unsupportedMediaType = HttpStatus(statusCode = 415)

        val unprocessableEntity = HttpStatus(statusCode = 422)

        val tooManyRequests = HttpStatus(statusCode = 429)

        val internalServerError = HttpStatus(statusCode = 500)

        val notImplemented = HttpStatus(statusCode = 501)

        val badGateway = HttpStatus(statusCode = 502)

        val serviceUnavailable = HttpStatus(statusCode = 503)

        /**
         * Creates an instance of [HttpStatus] based off a numeric status code.
         *
         * If the given status code matches any one listed above, that instance will be returned.
         * A newly created instance of [HttpStatus] will be returned if any other status code is
         * provided.
         *
         * @param statusCode the numeric only value of the status.
         * @return an instance of [HttpStatus] representing the specified status code.
         */
        fun fromStatusCode(statusCode: Int): HttpStatus {
            // Delegates to Int.toHttpStatus, which tests each shared code in turn: 201 yields the
            // shared created instance, while 418 matches none and yields a new HttpStatus(418).
            return statusCode.toHttpStatus()
        }
    }
}
