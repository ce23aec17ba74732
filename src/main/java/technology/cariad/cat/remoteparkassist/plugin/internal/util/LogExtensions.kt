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
import technology.cariad.cat.lcclog.logWarn as lccLogWarn

/**
 * Builds the LogMessage directly rather than through a library helper. The class name comes from
 * the receiver, so the entry names whichever object the call is made on.
 */
internal fun Any.logVerbose(throwable: Throwable? = null, message: () -> String) {
    LCCLog.instance.log(
        LogMessage(
            tag = "RemoteParkAssistPlugin",
            loglevel = LogLevel.Verbose.instance,
            messageBuilder = message,
            throwable = throwable,
            className = correctedClassFromThisDoNotUse(this),
            threadName = Thread.currentThread().name
        )
    )
}

internal fun Any.logDebug(throwable: Throwable? = null, message: () -> String) {
    LCCLog.instance.log(
        LogMessage(
            tag = "RemoteParkAssistPlugin",
            loglevel = LogLevel.Debug.instance,
            messageBuilder = message,
            throwable = throwable,
            className = correctedClassFromThisDoNotUse(this),
            threadName = Thread.currentThread().name
        )
    )
}


/**
 * Unlike the neighbouring receiver functions, this one goes through the library's logWarn
 * extension, imported under another name so it does not clash with this function.
 */
internal fun Any.logWarn(throwable: Throwable? = null, message: () -> String) {
    this.lccLogWarn(tag = "RemoteParkAssistPlugin", throwable, message)
}

internal fun Any.logInfo(throwable: Throwable? = null, message: () -> String) {
    LCCLog.instance.log(
        LogMessage(
            tag = "RemoteParkAssistPlugin",
            loglevel = LogLevel.Info.instance,
            messageBuilder = message,
            throwable = throwable,
            className = correctedClassFromThisDoNotUse(this),
            threadName = Thread.currentThread().name
        )
    )
}

internal fun Any.logError(throwable: Throwable? = null, message: () -> String) {
    LCCLog.instance.log(
        LogMessage(
            tag = "RemoteParkAssistPlugin",
            loglevel = LogLevel.Error.instance,
            messageBuilder = message,
            throwable = throwable,
            className = correctedClassFromThisDoNotUse(this),
            threadName = Thread.currentThread().name
        )
    )
}

/**
 * Top-level variant for code without a receiver; no class name is passed from here.
 */
internal fun logDebug(throwable: Throwable? = null, message: () -> String) {
    technology.cariad.cat.lcclog.logDebug(
        tag = "RemoteParkAssistPlugin",
        throwable = throwable,
        message = message
    )
}

/**
 * The exception handler in createCoroutineContext resolves to this variant, because neither that
 * function nor its handler lambda has a receiver.
 */
internal fun logWarn(throwable: Throwable? = null, message: () -> String) {
    technology.cariad.cat.lcclog.logWarn(tag = "RemoteParkAssistPlugin", throwable, message)
}
