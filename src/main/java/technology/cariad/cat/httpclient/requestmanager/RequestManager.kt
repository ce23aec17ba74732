package technology.cariad.cat.httpclient.requestmanager

import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpResult

/**
 * Manages requests and responses.
 */
interface RequestManager {

    /**
     * Start the RequestManager
     */
    fun start() {}

    /**
     * Sends a request.
     * @param httpRequest the request.
     */
    fun sendRequest(
        httpRequest: HttpRequest,
        resultHandler: (HttpResult<HttpResponse>) -> Unit
    )

    /** Clears the cached responses, where the RequestManager keeps any. */
    fun clearCache() {}

    /** Shutdown the RequestManager */
    fun shutdown()
}
