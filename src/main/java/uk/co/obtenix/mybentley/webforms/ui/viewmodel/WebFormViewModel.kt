/*
 * Base view model for a web form screen. It exposes the flags of the WebForm chosen by the
 * subclass, a status bindable and a pending flag, and builds request headers. fetchHttpHeaders
 * reads extraHeaders once and passes it to webForm.createRequest, which builds the request.
 */
package uk.co.obtenix.mybentley.webforms.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import technology.cariad.cat.logger.L.logDebug
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.webforms.QueryParameter
import uk.co.obtenix.mybentley.webforms.Request
import uk.co.obtenix.mybentley.webforms.WebForm

abstract class WebFormViewModel : AndroidViewModel() {

    abstract val webForm: WebForm

    private val statusBindable = mutableBindableOf<SDKError?>(null)
    /**
     * Returns the same bindable as the private field, so callers can also write to it. It starts
     * as null.
     */
    val status: MutableBindable<SDKError?> get() = statusBindable

    var pending = false
        private set

    /**
     * Open so subclasses can base the value on something other than pending.
     */
    open val isPending
        get() = pending

    val hasWebForm: Boolean
        get() = webForm.enabled

    val hasBackNavigation: Boolean
        get() = webForm.supportsBackNavigation

    val hasMultiPage: Boolean
        get() = webForm.isMultipage

    open fun onReady() {
        // Optional hook for subclasses
    }

    abstract fun onError(error: SDKError)

    /**
     * Builds a new map on each call, with DNT set from the analytics preference. It is "1" when
     * analytics is disabled and "0" when enabled.
     */
    open fun createHttpHeaders(): Map<String, String> {
        val headers = hashMapOf<String, String>()
        if (Preferences.analyticsEnabled.value.not()) {
            logDebug { "httpHeaders: The analytics setting is not enabled - send 'DNT: 1' header" }
            headers["DNT"] = "1"
        } else {
            logDebug { "httpHeaders: The analytics setting is enabled - send 'DNT: 0' header" }
            headers["DNT"] = "0"
        }
        return headers
    }

    /**
     * The getter builds a new empty list on every read, so anything added to a returned list is
     * lost. Subclasses supply values by overriding.
     */
    open val extraHeaders get() = mutableListOf<QueryParameter>()

    suspend fun fetchHttpHeaders(): Result<Request, SDKError> {
        // Read once into a local, so the same list is passed to createRequest.
        val extraHeaders: List<QueryParameter> = this.extraHeaders
        return webForm.createRequest(extraHeaders)
    }
}
