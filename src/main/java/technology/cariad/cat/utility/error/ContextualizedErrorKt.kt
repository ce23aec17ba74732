/*
 * Extensions on ContextualizedError that read or extend its context.
 */
package technology.cariad.cat.utility.error

/**
 * A new error built with this context as its values sees this error's entries and uuid through
 * merged lookups.
 */
fun ContextualizedError.asUnderlyingContext(): ContextualizedErrorContext {
    return ContextualizedErrorContext.ofError(this)
}

fun SDKError.asUnderlyingContext(): ContextualizedErrorContext {
    return ContextualizedErrorContext.ofError(this)
}

/**
 * Mutates this error's own context in place and returns the same error.
 */
fun ContextualizedError.withContext(context: ContextualizedErrorContext): ContextualizedError {
    this.context.mergeFrom(context)
    return this
}

/**
 * [ContextualizedError] that preceded this error.
 */
val ContextualizedError.underlyingContextualizedError: ContextualizedError?
    get() = context.underlyingContextualizedError

val ContextualizedError.underlyingSDKError: SDKError?
    get() = context.underlyingSDKError

val ContextualizedError.underlyingThrowable: Throwable?
    get() = context.underlyingThrowable
