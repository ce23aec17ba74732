/*
 * Classifies MBBError values by inspecting their context's HTTP status code or nested underlying
 * errors.
 */
package technology.cariad.cat.mbb.exceptions

import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.getHttpResponseStatusCode

fun MBBError.isInServerErrorRange(): Boolean {
    val statusCode = context.getHttpResponseStatusCode()?.statusCode
    // 500 until 600 covers 500 through 599: 503 gives true, while 600 or a missing status gives
    // false.
    if (statusCode != null && statusCode in 500 until 600) {
        return true
    }
    return false
}

// The HTTP error sits two levels deep: MBBError -> MBBHttpError -> HttpError
fun MBBError.isNetworkError(): Boolean {
    return this is MBBError.Http
            && (context.underlyingContextualizedError as? MBBHttpError)?.context?.underlyingContextualizedError is HttpError.Network
}
