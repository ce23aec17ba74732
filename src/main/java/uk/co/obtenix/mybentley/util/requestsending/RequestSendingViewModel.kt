/*
 * Defines a view model that exposes a MutableBindable and completes a request with an error,
 * optionally marked as already handled.
 */
package uk.co.obtenix.mybentley.util.requestsending

import de.ixmevex.bindables.MutableBindable
import technology.cariad.cat.utility.error.SDKError

interface RequestSendingViewModel {
    val loading: MutableBindable<Boolean>

    fun completeRequest(error: SDKError?, errorWasStillHandled: Boolean = false)
}
