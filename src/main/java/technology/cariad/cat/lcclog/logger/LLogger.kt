/*
 * Forwards each record to L's queue after conversion and enables only levels whose priority is at
 * least the minimum.
 */
package technology.cariad.cat.lcclog.logger

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.logger.L

public class LLogger(private val minimumLogLevel: LogLevel) : LCCLog.Logger {
    override fun onLog(logMessage: LogMessage): Unit {
        // Enqueues every record received without checking minimumLogLevel.
        L.enqueue(logMessage.toLoggerMessage())
    }

    override fun isEnabled(logLevel: LogLevel): Boolean {
        return logLevel.priority >= minimumLogLevel.priority
    }

}
