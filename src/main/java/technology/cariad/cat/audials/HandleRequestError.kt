package technology.cariad.cat.audials

import io.ktor.client.request.HttpRequest

/**
 * Extracts the [Audials.APIError] from the given [HttpRequest] and throws it.
 *
 * When the request fails, its context includes a token
 * that we can use to extract the underlying [Audials.APIError] from the [cause] exception.
 *
 * @throws [Audials.APIError].
 */
internal suspend fun handleRequestError(
    cause: Throwable,
    context: HttpRequest
): Nothing = throw cause.toAudialsError(
    uniqueRequestIdentifier = context.attributes[uniqueRequestIdentifierKey]
)
