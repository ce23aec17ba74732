/*
 * Level-specific logging helpers that can be called on any object. Each one tags its entries with
 * the GenX module name before handing them to LCCLog. The verbose, debug, info and error helpers
 * build a LogMessage directly from four things: the level, the optional throwable, the receiver's
 * class as reported by correctedClassFromThisDoNotUse, and the calling thread's name. The warn
 * helper instead delegates to the library's own warn function.
 */
package technology.cariad.cat.genx

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

internal fun Any.logVerbose(
    throwable: Throwable? = null,
    message: () -> String
) {
    LCCLog.log(
        LogMessage(
            "GenX",
            LogLevel.Verbose,
            message,
            throwable,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )
}

internal fun Any.logDebug(
    throwable: Throwable? = null,
    message: () -> String
) {
    LCCLog.log(
        LogMessage(
            "GenX",
            LogLevel.Debug,
            message,
            throwable,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )
}

internal fun Any.logInfo(
    throwable: Throwable? = null,
    message: () -> String
) {
    LCCLog.log(
        LogMessage(
            "GenX",
            LogLevel.Info,
            message,
            throwable,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )
}

internal fun Any.logError(
    throwable: Throwable? = null,
    message: () -> String
) {
    LCCLog.log(
        LogMessage(
            "GenX",
            LogLevel.Error,
            message,
            throwable,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
    )
}

internal fun Any.logWarn(
    throwable: Throwable? = null,
    message: () -> String
) {
    // This call passes three arguments, so it cannot match this two-parameter function and
    // resolves to the imported library logWarn, which receives the GenX tag explicitly.
    this.logWarn("GenX", throwable, message)
}
