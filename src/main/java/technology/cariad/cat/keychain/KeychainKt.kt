/*
 * Extensions that attach a keychain key and an optional underlying throwable to a contextualized
 * error context. Both return the same context, so the calls can be chained.
 */
package technology.cariad.cat.keychain

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

internal val ContextualizedErrorContextKey.Companion.keychainKey: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("keychainKey")

internal fun ContextualizedErrorContext.withKeychainKey(key: String) =
    apply { this[ContextualizedErrorContextKey.keychainKey] = key }

/**
 * A null throwable leaves the context unchanged.
 */
internal fun ContextualizedErrorContext.withThrowable(throwable: Throwable?) =
    apply { throwable?.let {
        this[ContextualizedErrorContextKey.underlyingErrorKey] = it
    } }
