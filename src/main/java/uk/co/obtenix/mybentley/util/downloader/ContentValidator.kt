/*
 * A single-method interface that checks a downloaded HttpResponse in a suspend call and returns
 * Success or a Failure with a reason.
 */
package uk.co.obtenix.mybentley.util.downloader

import technology.cariad.cat.httpclient.HttpResponse

fun interface ContentValidator {
    /**
     * Validate the content of an [HttpResponse].
     */
    suspend fun validate(response: HttpResponse): Result

    sealed class Result {
        object Success: Result()
        class Failure(val reason: String): Result()
    }
}
