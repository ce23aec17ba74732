/*
 * Holds one HTTP client and offers two ways to send requests through it. sendBentleyRequest only
 * forwards to executeRequest, which erases the request's type parameters and hands it to the
 * client's execute with an untyped result callback. sendRequest keeps the result and error-context
 * types and goes through performRequestWithCallback instead. Subclasses such as the package's
 * connector wrap these calls in typed methods.
 */
package de.ixmevex.bentleyconnector

import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Result

/**
 * Base class for a backend service like Bentley.
 * Host this class in your separate API layer. For the Bentley Connector, this is the [Connector] class.
 *
 * @param httpClient The [HttpClient] to be used for any requests of this service.
 */
abstract class BackendService(val httpClient: HttpClient) {

    /**
     * Send a [BentleyRequest] using the class' [httpClient].
     *
     * @param bentleyRequest The [BentleyRequest] to be sent
     * @param completionHandler The [CompletionHandler] to use
     * @param resultHandler A callback function to process the result of the request
     */
    fun sendBentleyRequest(
        bentleyRequest: BentleyRequest<*>,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<*, *>?) -> Unit
    ) {
        // No extra handling here, so the request is treated like any other request and its result
        // reaches resultHandler untyped.
        executeRequest(bentleyRequest, completionHandler, resultHandler)
    }

    /**
     * Send a [Request] with type parameters ([ResultType], [ErrorPayloadType] and [ErrorContextType]) using the class' [httpClient].
     *
     * @param request The [Request] to be sent
     * @param completionHandler The [CompletionHandler] to use
     * @param completion A callback function to process the result of the request
     */
    fun <ResultType : Any, ErrorPayloadType : Any?, ErrorContextType : ConnectorError> sendRequest(
        request: Request<ResultType, ErrorPayloadType, ErrorContextType>,
        completionHandler: CompletionHandler?,
        completion: (Result<ResultType, ErrorContextType>?) -> (Unit)
    ) {
        // Unlike executeRequest, the completion keeps its declared types, so callers need no cast
        // on the result.
        httpClient.execute(request, completionHandler) {
            @Suppress("UNCHECKED_CAST")
            completion(it as Result<ResultType, ErrorContextType>)
        }
    }

    /**
     * Send an [HttpRequest]  with an expected [ResultType] using the class' [httpClient].
     *
     * @param request The [Request] to be sent
     * @param completionHandler The [CompletionHandler] to use
     * @param resultHandler A callback function to process the result of the request
     */
    @Suppress("UNCHECKED_CAST")
    fun executeRequest(
        request: Request<*, *, *>,
        completionHandler: CompletionHandler?,
        resultHandler: (Result<*, *>?) -> Unit
    ) {
        // The unchecked cast lets any request go through one generic call. Only the caller knows
        // the result's real types and must cast its handler to match, as getUserVehicles does.
        httpClient.execute(
            request,
            completionHandler,
            resultHandler
        )
    }
}
