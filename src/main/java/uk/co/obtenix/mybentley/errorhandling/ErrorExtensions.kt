/*
 * Builds short diagnostic strings for SDK errors by walking the chain of wrapped errors.
 * technicalDescription joins the class names of every link with slashes, using errorClassName and
 * nameWithEnclosings. It then appends detail from the last link only. underlyingErrors supplies
 * the links lazily, and isConsentRequired inspects only the outermost error's reason.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.reason
import technology.cariad.cat.utility.error.underlyingSDKError
import technology.cariad.cat.utility.error.underlyingThrowable

fun SDKError.technicalDescription(): String {
    when (this) {
        is ContextualizedError -> {
            // The chain starts with this error itself, so a lone error still gives a one-element
            // list and last() cannot fail.
            val chain = listOf<SDKError>(this) + underlyingErrors().toList()
            val chainDescription = chain.joinToString("/") { it.errorClassName() }
            val terminalError = chain.last() as? ContextualizedError
            val terminalThrowable: Throwable? = terminalError?.underlyingThrowable
            val terminalReason = terminalError?.reason

            // A throwable takes priority over a reason. For example, Outer wrapping Inner, whose
            // throwable is an IOException with message "timeout", gives
            // "Outer/Inner/IOException:'timeout'".
            return when {
                terminalThrowable != null -> {
                    val throwableName = terminalThrowable.javaClass.simpleName
                    val throwableMessage = "'${terminalThrowable.localizedMessage}'"
                    "$chainDescription/$throwableName:$throwableMessage"
                }
                terminalReason != null -> {
                    val reason = "'${terminalReason}'"
                    "$chainDescription:$reason"
                }
                else -> chainDescription
            }
        }
        else -> {
            return toString()
        }
    }
}

fun SDKError.underlyingErrors(): Sequence<SDKError> =
    when (this) {
        is ContextualizedError -> sequence {
            var error = this@underlyingErrors.underlyingSDKError
            while (error != null) {
                yield(error)
                // The loop stops at the first link that is not a ContextualizedError; that link is
                // still yielded, as the final element.
                error = (error as? ContextualizedError)?.underlyingSDKError
            }
        }
        else -> emptySequence()
    }

fun SDKError.errorClassName(): CharSequence = this::class.java.nameWithEnclosings()

fun Class<*>.nameWithEnclosings(): String {
    val enclosingClass = enclosingClass
    // The recursion prefixes each enclosing class, so Inner nested in Outer becomes "Outer.Inner",
    // and any "$" left in a name is turned into ".".
    return (when (enclosingClass) {
        null -> simpleName
        else -> "${enclosingClass.nameWithEnclosings()}.${simpleName}"
    }).replace("$", ".")
}

/**
 * Returns true if the error's reason has `consent_required`.
 */
fun SDKError.isConsentRequired() =
    (this as? ContextualizedError)?.reason?.contains("consent_required") == true
