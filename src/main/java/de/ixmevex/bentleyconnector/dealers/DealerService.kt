/*
 * Fetches the customer's dealer list by giving a DealersRequest built from authURL to the
 * inherited sendBentleyRequest, passing both handlers through unchanged.
 */
package de.ixmevex.bentleyconnector.dealers

import android.net.Uri
import de.ixmevex.bentleyconnector.BackendService
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.result.Result
import de.ixmevex.bentleyconnector.errors.BentleyError

class DealerService(private val authURL: Uri, httpClient: HttpClient) :
    BackendService(httpClient) {

    /**
     * resultHandler receives the decoded dealers; completionHandler may be null.
     */
    fun fetchDealers(
        completionHandler: CompletionHandler?,
        resultHandler: (result: Result<List<Dealer>, BentleyError>) -> Unit
    ) {
        @Suppress("UNCHECKED_CAST")
        sendBentleyRequest(DealersRequest(authURL), completionHandler, resultHandler as (Result<*, *>?) -> Unit)
    }

}
