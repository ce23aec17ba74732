/*
 * Adds helpers on L that log a Failure or SDKError at a fixed level with a lazily built message.
 * Each public helper wraps the caller's message in a formatter and hands it to logFailureIfEnabled
 * or logSdkErrorIfEnabled. Those return early unless L.isLoggable holds, pull a Throwable out of
 * the error with extractThrowable, and pass everything to logWithLevel, which routes to the emit
 * function for the level. The private formatters share one body, so every helper produces the same
 * message layout.
 */
package technology.cariad.cat.utility.extensions

import technology.cariad.cat.logger.L
import technology.cariad.cat.logger.LogLevel
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.underlyingSDKError
import technology.cariad.cat.utility.error.underlyingThrowable
import technology.cariad.cat.utility.result.Failure

/**
 * Module tag used when extractThrowable reports its own reflection failures.
 */
val utilityModuleName =
    L.ModuleName("Utility")

fun L.warnFailureWithModule(
    moduleName: L.ModuleName,
    failure: Failure<*, *>,
    message: () -> Any,
) {
    // The new lambda keeps formatting deferred: neither message() nor explainer() runs unless the
    // lambda is invoked downstream, and nothing runs at all when logging is disabled.
    logFailureIfEnabled(
        logLevel = LogLevel.WARN,
        moduleName = moduleName,
        failure = failure,
        message = { formatFailureMessageAlt(failure = failure, message = message) },
    )
}

/**
 * Tests failure.error for ContextualizedError but prints the whole failure otherwise. For example,
 * a message of "Sync failed" with a plain error gives "Sync failed - " followed by
 * failure.toString(), while a contextualized error gives the message, the platform line separator,
 * then explainer().
 */
private fun formatFailureMessageAlt(
    failure: Failure<*, *>,
    message: () -> Any,
): Any = failure.error.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $failure"
    }
}

/**
 * No module is given, so logSdkErrorIfEnabled falls back to L.defaultModuleName.
 */
fun L.warnSdkError(
    sdkError: SDKError,
    message: () -> Any,
) {
    logSdkErrorIfEnabled(
        logLevel = LogLevel.WARN,
        sdkError = sdkError,
        message = {
            formatSdkError(
                sdkError = sdkError,
                message = message,
            )
        },
    )
}

fun L.warnFailure(
    failure: Failure<*, *>,
    message: () -> Any,
) {
    logFailureIfEnabled(
        logLevel = LogLevel.WARN,
        failure = failure,
        message = {
            formatFailureMessage(
                failure = failure,
                message = message,
            )
        },
    )
}

/**
 * Unlike the Failure formatters, this tests the SDKError itself for ContextualizedError, and the
 * fallback appends the SDKError's own string form after " - ".
 */
private fun formatSdkError(
    sdkError: SDKError,
    message: () -> Any,
): Any = sdkError.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $sdkError"
    }
}

/**
 * Same layout as formatSdkError; only warnSdkErrorWithModule uses it.
 */
private fun formatSdkErrorDetail(
    sdkError: SDKError,
    message: () -> Any,
): Any = sdkError.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $sdkError"
    }
}

private fun formatFailureMessage(
    failure: Failure<*, *>,
    message: () -> Any,
): Any = failure.error.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $failure"
    }
}

/**
 * The only helper here that forwards containsSensitiveInformation; all others leave it at the
 * default false.
 */
fun L.debugFailure(
    moduleName: L.ModuleName,
    failure: Failure<*, *>,
    containsSensitiveInformation: Boolean,
    message: () -> Any,
) {
    logFailureIfEnabled(
        logLevel = LogLevel.DEBUG,
        moduleName = moduleName,
        failure = failure,
        containsSensitiveInformation = containsSensitiveInformation,
        message = { debugFailureMessage(failure = failure, message = message) },
    )
}

private fun debugFailureMessage(
    failure: Failure<*, *>,
    message: () -> Any,
): Any = failure.error.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $failure"
    }
}

/**
 * ERROR counterpart of warnFailureWithModule, logging under the caller's module instead of the
 * default one.
 */
fun L.errorFailureWithModule(
    moduleName: L.ModuleName,
    failure: Failure<*, *>,
    message: () -> Any,
) {
    logFailureIfEnabled(
        logLevel = LogLevel.ERROR,
        moduleName = moduleName,
        failure = failure,
        message = { formatFailureForErrorAlt(failure = failure, message = message) },
    )
}

/**
 * Logs at ERROR under L.defaultModuleName, since no module is passed.
 */
fun L.errorSdkError(
    sdkError: SDKError,
    message: () -> Any,
) {
    logSdkErrorIfEnabled(
        logLevel = LogLevel.ERROR,
        sdkError = sdkError,
        message = {
            formatSdkErrorForError(
                sdkError = sdkError,
                message = message,
            )
        },
    )
}

fun L.errorFailure(
    failure: Failure<*, *>,
    message: () -> Any,
) {
    logFailureIfEnabled(
        logLevel = LogLevel.ERROR,
        failure = failure,
        message = {
            formatFailureForError(
                failure = failure,
                message = message,
            )
        },
    )
}

private fun formatSdkErrorForError(
    sdkError: SDKError,
    message: () -> Any,
): Any = sdkError.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $sdkError"
    }
}

private fun formatFailureForError(
    failure: Failure<*, *>,
    message: () -> Any,
): Any = failure.error.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $failure"
    }
}

private fun formatFailureForErrorAlt(
    failure: Failure<*, *>,
    message: () -> Any,
): Any = failure.error.let { error ->
    if (error is ContextualizedError) {
        "${message()}${System.lineSeparator()}${error.explainer()}"
    } else {
        "${message()} - $failure"
    }
}

// Shared worker all logging paths delegate to
internal fun L.logWithLevel(
    logLevel: LogLevel,
    moduleName: L.ModuleName,
    throwable: Throwable?,
    containsSensitiveInformation: Boolean,
    message: () -> Any,
) {
    // Call information is captured once from this file's class name, given as a fixed string, and
    // the level. The same value then goes to whichever emit function is chosen.
    val information = captureLogInformation("technology.cariad.cat.utility.extensions.LExtensionsKt", logLevel)
    // L's emit functions take text; the message is still evaluated only when a sink reads it.
    val text: () -> String = { "${message()}" }
    // Each of the five levels maps to one emit function, and all are called with identical
    // arguments in identical order.
    when (logLevel) {
        LogLevel.VERBOSE -> emitVerbose(
            moduleName,
            information,
            throwable,
            containsSensitiveInformation,
            text
        )

        LogLevel.DEBUG -> emitDebug(
            moduleName,
            information,
            throwable,
            containsSensitiveInformation,
            text
        )

        LogLevel.INFO -> emitInfo(
            moduleName,
            information,
            throwable,
            containsSensitiveInformation,
            text
        )

        LogLevel.WARN -> emitWarn(
            moduleName,
            information,
            throwable,
            containsSensitiveInformation,
            text
        )

        LogLevel.ERROR -> emitError(
            moduleName,
            information,
            throwable,
            containsSensitiveInformation,
            text
        )
    }
}

// Single SDK error API
public fun L.logSdkErrorIfEnabled(
    logLevel: LogLevel,
    moduleName: L.ModuleName = L.defaultModuleName,
    sdkError: SDKError,
    containsSensitiveInformation: Boolean = false,
    message: () -> Any,
) {
    // Checked before extractThrowable, so when logging is off no reflection runs and the message
    // lambda is never touched.
    if (L.isLoggable) {
        logWithLevel(
            logLevel = logLevel,
            moduleName = moduleName,
            throwable = extractThrowable(sdkError),
            containsSensitiveInformation = containsSensitiveInformation,
            message = message,
        )
    }
}

// Single Failure API (default AND module-specific)
public fun L.logFailureIfEnabled(
    logLevel: LogLevel,
    moduleName: L.ModuleName = L.defaultModuleName,
    failure: Failure<*, *>,
    containsSensitiveInformation: Boolean = false,
    message: () -> Any,
) {
    // Same gate as the SDKError path; the Failure itself goes to extractThrowable, which unwraps
    // failure.error.
    if (L.isLoggable) {
        logWithLevel(
            logLevel = logLevel,
            moduleName = moduleName,
            throwable = extractThrowable(failure),
            containsSensitiveInformation = containsSensitiveInformation,
            message = message,
        )
    }
}

/**
 * Recursively digs a Throwable out of a Failure, a Throwable, a ContextualizedError or any object
 * with a matching getter, and returns null when none is found. Throwable is tested before
 * ContextualizedError, so a value that is both is returned as is; a Failure wrapping an
 * IOException yields that IOException.
 */
fun extractThrowable(candidate: Any?): Throwable? {
    // Also ends the recursion when a ContextualizedError has no underlyingSDKError, since that
    // null is passed back in.
    if (candidate == null) return null
    return when (candidate) {
        is Failure<*, *> -> extractThrowable(candidate.error)
        is Throwable -> candidate
        is ContextualizedError -> {
            // underlyingThrowable wins; the SDK error is searched only when it is null.
            candidate.underlyingThrowable ?: extractThrowable(candidate.underlyingSDKError)
        }

        else -> {
            try {
                // Falls back to the first parameterless getter that returns an error or a throwable.
                val methods = candidate::class.java.declaredMethods
                // declaredMethods holds only the class's own methods, private ones included, in no
                // fixed order. If several getters match, which one is used is not defined.
                val getter = methods.firstOrNull { method ->
                    method.parameterTypes.isEmpty() && (
                        ContextualizedError::class.java.isAssignableFrom(method.returnType) ||
                            SDKError::class.java.isAssignableFrom(method.returnType) ||
                            Throwable::class.java.isAssignableFrom(method.returnType)
                        )
                }

                when {
                    getter == null -> {
                        null
                    }

                    // Tested before SDKError, so a return type matching both takes this branch.
                    // The candidate check stops endless recursion when the nested SDK error is the
                    // object itself.
                    ContextualizedError::class.java.isAssignableFrom(getter.returnType) -> {
                        (getter.invoke(candidate) as ContextualizedError?)
                            ?.let { contextualized ->
                                contextualized.underlyingThrowable
                                    ?: contextualized.underlyingSDKError?.takeIf { it != candidate }
                                        ?.let { extractThrowable(it) }
                            }
                    }

                    // If the getter returns the candidate itself, takeIf yields null and the
                    // recursion stops.
                    SDKError::class.java.isAssignableFrom(getter.returnType) -> {
                        (getter.invoke(candidate) as SDKError?)
                            ?.takeIf { it != candidate }
                            ?.let { extractThrowable(it) }
                    }

                    else -> {
                        // The remaining case is a Throwable return type; a null result casts to
                        // null.
                        getter.invoke(candidate) as Throwable?
                    }
                }
            } catch (e: Exception) {
                // Any reflection or invocation error, such as calling an inaccessible method, is
                // logged as a warning under utilityModuleName and becomes null, so logging goes on
                // without a throwable.
                L.logWarn(utilityModuleName, e) { "throwableFrom(): Failed to extract throwable from $candidate." }
                null
            }
        }
    }
}

/**
 * Logs at WARN under the caller's module, formatted by formatSdkErrorDetail.
 */
fun L.warnSdkErrorWithModule(
    moduleName: L.ModuleName,
    sdkError: SDKError,
    message: () -> Any,
) {
    logSdkErrorIfEnabled(
        logLevel = LogLevel.WARN,
        moduleName = moduleName,
        sdkError = sdkError,
        message = { formatSdkErrorDetail(sdkError = sdkError, message = message) },
    )
}
