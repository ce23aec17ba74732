/*
 * Both helpers look up the microservice in the connector's microserviceBaseUrls. When a URL is
 * found, they call handler with it directly on the calling thread. When it is missing, handler is
 * never called; a MicroServiceBaseURLMissing error is posted through completionHandler instead.
 */
@file:JvmName("MicroserviceKt")

package de.ixmevex.bentleyconnector

import android.net.Uri

import de.ixmevex.bentleyconnector.errors.BentleyError

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result

internal fun Connector.withMicroserviceBaseUrl(
    microservice: Microservice,
    completionHandler: CompletionHandler?,
    completion: (error: ConnectorError?) -> Unit,
    handler: (uri: Uri) -> Unit
) {
    val baseUrl = microserviceBaseUrls[microservice]
    if (baseUrl != null) {
        handler(baseUrl)
    } else {
        // The error object itself is the completion value here, while the Result-based variant
        // below wraps it in Failure.
        val error = BentleyError.MicroServiceBaseURLMissing(microservice)
        postOnFunction(completionHandler) { completion(error) }
    }
}

internal fun <T> Connector.withMicroserviceBaseUrlResult(
    microservice: Microservice,
    completionHandler: CompletionHandler?,
    resultHandler: (Result<T, ConnectorError>) -> Unit,
    handler: (uri: Uri) -> Unit
) {
    val baseUrl = microserviceBaseUrls[microservice]
    if (baseUrl != null) {
        handler(baseUrl)
    } else {
        val result = Failure<T, ConnectorError>(BentleyError.MicroServiceBaseURLMissing(microservice))
        postOnFunction(completionHandler) { resultHandler(result) }
    }
}
