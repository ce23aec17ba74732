/*
 * Models failures of Places calls as one sealed hierarchy: Http wraps a transport-level HttpError,
 * while the API subclasses carry a non-OK status from the response body together with its optional
 * error message.
 */
package technology.cariad.cat.google.places

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.utility.error.SDKError

sealed class GooglePlacesError : SDKError, ConnectorError {
    data class Http(val httpError: HttpError) : GooglePlacesError()

    sealed class API : GooglePlacesError() {
        data class RequestDenied(val errorMessage: String?) : API()
        data class InvalidRequest(val errorMessage: String?) : API()
        data class ZeroResults(val errorMessage: String?) : API()
        data class NotFound(val errorMessage: String?) : API()
        data class UnknownError(val errorMessage: String?) : API()
        data class OverQueryLimit(val errorMessage: String?) : API()
    }
}
