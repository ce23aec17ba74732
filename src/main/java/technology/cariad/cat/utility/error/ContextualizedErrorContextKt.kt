/*
 * Helpers that build contexts or add a reason, VIN or underlying error to an existing one, each
 * returning the context for chaining.
 */
package technology.cariad.cat.utility.error

/**
 * The underlying context's merged map comes first, so this map overrides it: inner {reason "a",
 * uuid 1} under outer {reason "b"} gives reason "b", uuid 1.
 */
internal fun Map<ContextualizedErrorContextKey, Any>.mergedWithUnderlyingErrorContextValues():
        Map<ContextualizedErrorContextKey, Any> {
    val underlyingContextualizedError = this[ContextualizedErrorContextKey.underlyingErrorKey] as? ContextualizedError
    return when (underlyingContextualizedError) {
        null -> this
        else -> underlyingContextualizedError.context.values.mergedWithUnderlyingErrorContextValues() + this
    }
}

internal val ContextualizedErrorContext.reason: String?
    get() = this[ContextualizedErrorContextKey.reasonKey] as? String

/**
 * Copies every merged key, including those from the source's nested errors, into this context's
 * own map, but skips uuid so this context keeps its identity. A copied underlyingError replaces
 * this context's own.
 */
internal fun ContextualizedErrorContext.mergeFrom(context: ContextualizedErrorContext): ContextualizedErrorContext {
    context.keys.forEach { key ->
        if (key != ContextualizedErrorContextKey.uuidKey) {
            context[key]?.let { value ->
                this[key] = value
            }
        }
    }
    return this
}

/**
 * A null reason leaves the context unchanged.
 */
internal fun ContextualizedErrorContext.withReason(reason: String?): ContextualizedErrorContext {
    reason?.let {
        this[ContextualizedErrorContextKey.reasonKey] = reason
    }
    return this
}

/**
 * Replaces any underlying error already stored.
 */
internal fun ContextualizedErrorContext.withThrowable(throwable: Throwable): ContextualizedErrorContext {
    this[ContextualizedErrorContextKey.underlyingErrorKey] = throwable
    return this
}

internal fun ContextualizedErrorContext.withError(error: SDKError): ContextualizedErrorContext {
    this[ContextualizedErrorContextKey.underlyingErrorKey] = error
    return this
}

internal fun ContextualizedErrorContext.withVin(vin: String?): ContextualizedErrorContext {
    vin?.let {
        this[ContextualizedErrorContextKey.vinKey] = vin
    }
    return this
}

/**
 * With a null reason the result is an empty context, which init still gives a fresh UUID.
 */
internal fun ContextualizedErrorContext.Companion.ofReason(reason: String?): ContextualizedErrorContext {
    reason?.let {
        return ContextualizedErrorContext(
            ContextualizedErrorContextKey.reasonKey to reason
        )
    }
    return ContextualizedErrorContext()
}

internal fun ContextualizedErrorContext.Companion.ofThrowable(throwable: Throwable): ContextualizedErrorContext {
    return ContextualizedErrorContext(
        ContextualizedErrorContextKey.underlyingErrorKey to throwable
    )
}

internal fun ContextualizedErrorContext.Companion.ofError(error: SDKError): ContextualizedErrorContext {
    return ContextualizedErrorContext(
        ContextualizedErrorContextKey.underlyingErrorKey to error
    )
}
