/*
 * Converts this module's level and record types into the technology.cariad.cat.logger types,
 * mapping the five levels one-to-one.
 */
package technology.cariad.cat.lcclog.logger

import java.time.temporal.ChronoUnit

import technology.cariad.cat.logger.L
import technology.cariad.cat.logger.LogLevel
import technology.cariad.cat.logger.LogMessage

public fun technology.cariad.cat.lcclog.LogLevel.toLoggerLevel(): LogLevel {
    return when (this) {
        technology.cariad.cat.lcclog.LogLevel.Verbose -> LogLevel.VERBOSE
        technology.cariad.cat.lcclog.LogLevel.Debug -> LogLevel.DEBUG
        technology.cariad.cat.lcclog.LogLevel.Info -> LogLevel.INFO
        technology.cariad.cat.lcclog.LogLevel.Warn -> LogLevel.WARN
        technology.cariad.cat.lcclog.LogLevel.Error -> LogLevel.ERROR
    }
}

public fun technology.cariad.cat.lcclog.LogMessage.toLoggerMessage(): LogMessage {
    val loggerLogLevel = this.logLevel.toLoggerLevel()
    // The message lambda is passed through unevaluated. The timestamp is cut to whole milliseconds
    // before converting, e.g. 1.0009995 s becomes 1.000 s, giving 1000.
    return LogMessage(
        L.ModuleName(this.moduleName),
        loggerLogLevel,
        this.message,
        this.className,
        -1, // no line number available
        this.threadName,
        this.throwable,
        false,
        this.logTimestamp.truncatedTo(ChronoUnit.MILLIS).toEpochMilli()
    )
}
