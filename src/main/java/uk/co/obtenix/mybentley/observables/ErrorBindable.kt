/*
 * Turns an SDKError from the getter into user-facing text via userfacingLocalizedDescription,
 * tracked against the given dependencies, then runs it through an optional caller-supplied
 * transformation.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.errorhandling.userfacingLocalizedDescription

class ErrorBindable(
    vararg dependencies: Bindable,
    private val transformation: ((String?) -> String?)?,
    getter: () -> SDKError?
) : DefaultGetValueFormattingBindable<SDKError>(*dependencies, getter = getter, transform = ::describeError) {
    override fun format(): String? {
        val formatted = super.format()
        // A transformation that returns null falls back to the untransformed text, so it can
        // replace a description but never blank it.
        return transformation?.invoke(formatted) ?: formatted
    }

    companion object {
        /**
         * A null error yields null text.
         */
        private fun describeError(error: SDKError?): String? = error?.userfacingLocalizedDescription
    }
}
