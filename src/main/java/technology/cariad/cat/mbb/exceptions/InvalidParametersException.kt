/*
 * Exception carrying a free-text message; toMBBError turns it into InvalidParameters with that
 * message stored as the context's reason.
 */
package technology.cariad.cat.mbb.exceptions

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason

data class InvalidParametersException(override var message: String) : MBBException() {

    override fun toMBBError(): MBBError = MBBError.InvalidParameters(ContextualizedErrorContext.ofReason(message))
}
