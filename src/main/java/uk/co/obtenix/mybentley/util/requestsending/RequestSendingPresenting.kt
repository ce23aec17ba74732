/*
 * Marks a coroutine scope on which the request-launching extensions can start requests.
 */
package uk.co.obtenix.mybentley.util.requestsending

import kotlinx.coroutines.CoroutineScope

interface RequestSendingPresenting: CoroutineScope {
}
