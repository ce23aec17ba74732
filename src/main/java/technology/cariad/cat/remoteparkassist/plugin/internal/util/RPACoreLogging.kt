/*
 * Adapts the core library's Logger interface to LCCLog. Each level method passes its arguments to
 * log, which wraps the finished string in a LogMessage with the plugin tag, the caller-supplied
 * class name, the current thread name and a timestamp taken at the call.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.util

import java.time.Instant
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.remoteparkassistcoremeb.core.common.logger.Logger

internal class RPACoreLogging: Logger {

    override fun warn(
        message: String,
        className: String,
    ) {
        this.log(message, className, LogLevel.Warn)
    }

    override fun error(
        message: String,
        className: String,
    ) {
        this.log(message, className, LogLevel.Error)
    }

    override fun debug(
        message: String,
        className: String,
    ) {
        this.log(message, className, LogLevel.Debug)
    }

    override fun info(
        message: String,
        className: String,
    ) {
        this.log(message, className, LogLevel.Info)
    }

    override fun verbose(
        message: String,
        className: String,
    ) {
        this.log(message, className, LogLevel.Verbose)
    }

    /**
     * The class name comes from the caller rather than from this object, so entries show the core
     * class that logged. The message builder only returns the string that was already built.
     */
    fun log(
        message: String,
        className: String,
        logLevel: LogLevel,
    ) {
        // No throwable is attached here, since the Logger methods take none.
        LCCLog.log(
            LogMessage(
                moduleName = "RemoteParkAssistPlugin",
                logLevel = logLevel,
                message = { message },
                throwable = null,
                className = className,
                threadName = Thread.currentThread().name,
                Instant.now()
            )
        )
    }
}
