/*
 * Bridges native code and the dispatcher: one entry runs a native function pointer with its
 * context, and a suspending helper runs a status-returning native call on the dispatcher thread.
 */
@file:JvmName("GenXDispatcherKt")

package technology.cariad.cat.genx

/**
 * Native entry point that runs [nativeFunc] with [context].
 */
@RequiresGenXDispatch
private external fun GenXDispatcher.extNativeExecute(
    nativeFunc: Long,
    context: Long
): Int

/**
 * Runs [nativeFunc] with [context] in native code.
 * @return The Int status from native.
 */
@RequiresGenXDispatch
fun GenXDispatcher.nativeExecute(
    nativeFunc: Long,
    context: Long
): Int = extNativeExecute(nativeFunc, context)

/**
 * Dispatch convenience function for native calls
 * that return a status code.
 */
suspend inline fun GenXDispatcher.checkStatusDispatched(crossinline function: () -> Int): Result<Unit> =
    dispatch<Unit> {
        // checkStatus gives null for a good status, otherwise an error.
        val status = checkStatus { function() }
        // The error becomes Result.failure; null becomes Result.success(Unit).
        status?.let { Result.failure<Unit>(it) } ?: Result.success(Unit)
    }
