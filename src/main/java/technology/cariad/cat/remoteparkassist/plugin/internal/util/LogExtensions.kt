/*
 * Gives plugin code short logging calls that all reach LCCLog under the fixed tag
 * RemoteParkAssistPlugin. The receiver versions record the calling object's class and the current
 * thread name. The top-level versions take no receiver and delegate to LCCLog's own helpers.
 * Messages are passed as lambdas, so building the text is left to the logger.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.util

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logDebug as lccLogDebug
import technology.cariad.cat.lcclog.logWarn as lccLogWarn

/**
 * Builds the LogMessage directly rather than through a library helper. The class name comes from
 * the receiver, so the entry names whichever object the call is made on.
 */
internal fun Any.logVerbose(throwable: Throwable? = null, message: () -> String) {
    LCCLog.log(
        LogMessage(
            moduleName = "RemoteParkAssistPlugin",
            logLevel = LogLevel.Verbose,
            message = message,
            throwable = throwable,
            className = this.correctedClassFromThisDoNotUse(),
            threadName = Thread.currentThread().name
        )
    )
}

internal fun Any.logDebug(throwable: Throwable? = null, message: () -> String) {
    LCCLog.log(
        LogMessage(
            moduleName = "RemoteParkAssistPlugin",
            logLevel = LogLevel.Debug,
            message = message,
            throwable = throwable,
            className = this.correctedClassFromThisDoNotUse(),
            threadName = Thread.currentThread().name
        )
    )
}


/**
 * Unlike the neighbouring receiver functions, this one goes through the library's logWarn
 * extension, imported under another name so it does not clash with this function.
 */
internal fun Any.logWarn(throwable: Throwable? = null, message: () -> String) {
    this.lccLogWarn(moduleName = "RemoteParkAssistPlugin", throwable, message)
}

internal fun Any.logInfo(throwable: Throwable? = null, message: () -> String) {
    LCCLog.log(
        LogMessage(
            moduleName = "RemoteParkAssistPlugin",
            logLevel = LogLevel.Info,
            message = message,
            throwable = throwable,
            className = this.correctedClassFromThisDoNotUse(),
            threadName = Thread.currentThread().name
        )
    )
}

internal fun Any.logError(throwable: Throwable? = null, message: () -> String) {
    LCCLog.log(
        LogMessage(
            moduleName = "RemoteParkAssistPlugin",
            logLevel = LogLevel.Error,
            message = message,
            throwable = throwable,
            className = this.correctedClassFromThisDoNotUse(),
            threadName = Thread.currentThread().name
        )
    )
}

/**
 * Top-level variant for code without a receiver; no class name is passed from here.
 */
internal fun logDebug(throwable: Throwable? = null, message: () -> String) {
    LCCLog.lccLogDebug(
        moduleName = "RemoteParkAssistPlugin",
        throwable = throwable,
        message = message
    )
}

/**
 * The exception handler in createCoroutineContext resolves to this variant, because neither that
 * function nor its handler lambda has a receiver.
 */
internal fun logWarn(throwable: Throwable? = null, message: () -> String) {
    LCCLog.lccLogWarn(moduleName = "RemoteParkAssistPlugin", throwable, message)
}
