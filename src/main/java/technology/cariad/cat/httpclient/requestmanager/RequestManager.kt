package technology.cariad.cat.httpclient.requestmanager

import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse

/**
 * Manages requests and responses.
 */
interface RequestManager {

    /**
     * Start the RequestManager
     */
    fun start()

    /**
     * Sends a request.
     * @param httpRequest the request.
     */
    fun sendRequest(
        httpRequest: HttpRequest,
        resultHandler: (HttpResponse?) -> Unit
    )

    /** Shutdown the RequestManager */
    fun shutdown()
}
