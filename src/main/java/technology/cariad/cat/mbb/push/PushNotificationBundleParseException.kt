/*
 * Exception for a bundle that lacks or mis-encodes a required value. The String constructor wraps
 * a plain reason through ofReason, and the reason becomes the exception message.
 */
package technology.cariad.cat.mbb.push

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.reason

class PushNotificationBundleParseException(
    override val context: ContextualizedErrorContext
) : Exception(context.reason), ContextualizedError {

    constructor(
        reason: String
    ) : this(
        ContextualizedErrorContext.ofReason(reason)
    )
}
