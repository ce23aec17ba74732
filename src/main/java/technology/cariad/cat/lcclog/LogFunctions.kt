/*
 * Builds LogMessage values for five severities and passes them to LCCLog.log on the calling
 * thread. Each level has four forms: an extension on Any that names the receiver's runtime class,
 * a top-level function that finds the calling class from the stack, and a Result overload of each
 * that only extracts the exception and forwards it. Class names are shortened by
 * correctedClassNameDoNotUse. The stack search skips every frame of this file's class, so the
 * wrapper calls are never reported as the caller.
 */
package technology.cariad.cat.lcclog

import android.os.Build

/**
 * Receiver form; the other four receiver forms differ only in the LogLevel. The message lambda is
 * passed into LogMessage without being invoked in this function.
 */
fun Any.logDebug(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val logLevel = LogLevel.Debug
    // Uses the runtime class, so a subclass or anonymous class reports its own shortened name; for
    // example, a class named a.b.Foo$1 reports Foo.
    val receiverClass = this.correctedClassFromThisDoNotUse()
    // Read here on the caller's thread at the moment of the call, before any dispatch.
    val threadName = Thread.currentThread().name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = receiverClass,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun Any.logError(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val logLevel = LogLevel.Error
    val receiverClass = this.correctedClassFromThisDoNotUse()
    val threadName = Thread.currentThread().name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = receiverClass,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun Any.logInfo(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val logLevel = LogLevel.Info
    val receiverClass = this.correctedClassFromThisDoNotUse()
    val threadName = Thread.currentThread().name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = receiverClass,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun Any.logVerbose(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val logLevel = LogLevel.Verbose
    val receiverClass = this.correctedClassFromThisDoNotUse()
    val threadName = Thread.currentThread().name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = receiverClass,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun Any.logWarn(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val logLevel = LogLevel.Warn
    val receiverClass = this.correctedClassFromThisDoNotUse()
    val threadName = Thread.currentThread().name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = receiverClass,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

/**
 * Result form: exceptionOrNull yields null for a success, so a successful Result is logged without
 * a throwable, while the message is logged in either case; T serves only to accept any Result.
 * Calling through this keeps the receiver's class as the reported name.
 */
fun <T : Any?> Any.logDebug(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    this.logDebug(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> Any.logError(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    this.logError(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> Any.logInfo(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    this.logInfo(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> Any.logVerbose(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    this.logVerbose(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> Any.logWarn(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    this.logWarn(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

/**
 * Receiver-less form for top-level code: the class name comes from the current thread's stack
 * instead of from an object.
 */
fun logDebug(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val currentThread = Thread.currentThread()
    val logLevel = LogLevel.Debug
    // The stack is examined from inside this file, so the frames of this function and of any
    // Result or default-argument wrapper all belong to LogFunctionsKt and are skipped by the
    // search.
    val className = correctedClassNameFromStackWalkerOrStackTraceDoNotUse(currentThread = currentThread)
    val threadName = currentThread.name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = className,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun logError(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val currentThread = Thread.currentThread()
    val logLevel = LogLevel.Error
    val className = correctedClassNameFromStackWalkerOrStackTraceDoNotUse(currentThread = currentThread)
    val threadName = currentThread.name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = className,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun logInfo(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val currentThread = Thread.currentThread()
    val logLevel = LogLevel.Info
    val className = correctedClassNameFromStackWalkerOrStackTraceDoNotUse(currentThread = currentThread)
    val threadName = currentThread.name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = className,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun logVerbose(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val currentThread = Thread.currentThread()
    val logLevel = LogLevel.Verbose
    val className = correctedClassNameFromStackWalkerOrStackTraceDoNotUse(currentThread = currentThread)
    val threadName = currentThread.name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = className,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun logWarn(
    moduleName: String,
    throwable: Throwable? = null,
    message: () -> String
) {
    val currentThread = Thread.currentThread()
    val logLevel = LogLevel.Warn
    val className = correctedClassNameFromStackWalkerOrStackTraceDoNotUse(currentThread = currentThread)
    val threadName = currentThread.name
    val logMessage = LogMessage(
        moduleName = moduleName,
        logLevel = logLevel,
        message = message,
        throwable = throwable,
        className = className,
        threadName = threadName,
    )
    LCCLog.log(logMessage = logMessage)
}

fun <T : Any?> logWarn(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    // Calls the receiver-less logWarn, so the class still comes from the stack; this wrapper's own
    // frame is skipped as part of LogFunctionsKt.
    logWarn(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> logDebug(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    logDebug(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> logError(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {
    val throwable = result.exceptionOrNull()
    logError(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> logInfo(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {

    val throwable = result.exceptionOrNull()
    logInfo(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun <T : Any?> logVerbose(
    moduleName: String,
    result: Result<T>,
    message: () -> String
) {

    val throwable = result.exceptionOrNull()
    logVerbose(
        moduleName = moduleName,
        throwable = throwable,
        message = message,
    )
}

fun Any.correctedClassFromThisDoNotUse(): String {
    val className = this.javaClass.name
    return correctedClassNameDoNotUse(className)
}

/**
 * Shortens a JVM binary class name. It keeps the text after the last dot, drops $-separated parts
 * that parse as integers, then strips a trailing Kt. Examples: a.b.Foo$1 gives Foo;
 * a.b.Outer$Inner$2 gives Outer$Inner; a.b.LogFunctionsKt gives LogFunctions. A name with no dot
 * is used whole, and an empty name stays empty.
 */
fun correctedClassNameDoNotUse(
    className: String
) = className.split(".")
    .last()
    .let { lastPart ->
        // Drop numeric parts of nested class names, such as those of anonymous classes.
        if (lastPart.contains("$")) {
            // Only integer segments are removed, so Foo$bar$1 keeps Foo$bar. If every segment is
            // numeric, the join gives an empty string.
            lastPart.split("$")
                .asSequence()
                .filter { part -> part.toIntOrNull() == null }
                .joinToString("$")
        } else {
            lastPart
        }
    }
    .removeSuffix("Kt")

/**
 * Returns the shortened class name of the first stack frame outside this file. It uses StackWalker
 * where the SDK check allows it and Thread.stackTrace otherwise; currentThread is only read in the
 * fallback.
 */
fun correctedClassNameFromStackWalkerOrStackTraceDoNotUse(currentThread: Thread): String {
    // Preferred method, only available on API 34+.

    val fromStackWalker: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        // Frames come innermost first. dropWhile skips every class whose name contains
        // LogFunctions, including any caller class with such a name, and findFirst takes the next
        // frame. An exhausted stream gives an empty Optional, which orElseGet turns into null, and
        // that null sends control to the fallback.
        StackWalker.getInstance()
            .walk { stack ->
                stack.dropWhile { frame ->
                    frame.className.contains("LogFunctions") || frame.className.contains("LogFunctionsKt")
                }
                    .findFirst()
                    .map { frame -> correctedClassNameDoNotUse(frame.className) }
            }.orElseGet { null }
    } else {
        null
    }

    if (fromStackWalker != null) return fromStackWalker

    // Fallback for when we don't have API to do this the fancy way.

    return currentThread.stackTrace.fold(
        initial = Pair(
            false,
            listOf<StackTraceElement>(),
        ),
    ) { accumulator, item ->
        // Drop the top of the stack trace until we get something that's not getStackTrace or any of the log functions.

        if (!accumulator.first && (item.methodName.startsWith("getStackTrace") || item.methodName.startsWith("getThreadStackTrace") || item.className.contains("LogFunctions") || item.className.contains("LogFunctionsKt"))) {
            // Still in the leading run of getStackTrace or LogFunctions frames, so the flag stays
            // false and the list stays empty. The flag limits this skipping to frames before the
            // first kept one; later matching frames are kept.
            Pair(
                false,
                listOf(),
            )
        } else {
            // Reached at the first frame past the leading run and for every frame after it: the
            // flag is set and the frame is appended to a copy of the list. The head of the final
            // list is the first frame that was not skipped; if every frame was skipped, the list
            // is empty and first() throws NoSuchElementException.
            Pair(
                true,
                accumulator.second.toMutableList().also { list ->
                    list.add(item)
                },
            )
        }
    }.second.first().let { item ->
        correctedClassNameDoNotUse(item.className)
    }

}
