/*
 * Collects Logger implementations in one process-wide set and fans each LogMessage out to them.
 * log hands the message to dispatch, which asks every registered logger isEnabled for the
 * message's level and calls onLog only on the loggers that answer true. Loggers are never removed,
 * and with no logger registered a message is dropped without effect.
 */
package technology.cariad.cat.lcclog

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Dispatcher to which logs are sent.
 *
 * When constructing a logger, use [addLogger].
 */
object LCCLog {

    /**
     * Registered loggers.
     */
    private val loggers = CopyOnWriteArraySet<Logger>()

    /**
     * A logger.
     */
    interface Logger {

        /**
         * On log with log payload.
         *
         * @param logMessage Log payload.
         */
        fun onLog(logMessage: LogMessage)

        /**
         * @return True if [logLevel] is enabled.
         */
        fun isEnabled(
            logLevel: LogLevel
        ): Boolean
    }

    /**
     * Adds [logger] to LCCLog.
     */
    fun addLogger(logger: Logger) {
        // The set ignores a logger already present by equals, and dispatch iterates a snapshot, so
        // a logger added during a dispatch only receives later messages.
        loggers.add(logger)
    }

    /**
     * Logs [logMessage].
     *
     * @param logMessage Log payload.
     */
    fun log(logMessage: LogMessage) {
       dispatch(logMessage = logMessage)
    }

    /**
     * Logs [logMessage] for all [Logger]s whose [LCCLog.Logger.isEnabled] returns true
     * for the log level of [logMessage].
     *
     * @param logMessage Log payload.
     */
    private fun dispatch(
        logMessage: LogMessage
    ) {
        loggers.asSequence()
            .filter { logger ->
                logger.isEnabled(logLevel = logMessage.logLevel)
            }
            .forEach { logger ->
                logger.onLog(logMessage = logMessage)
            }
    }
}
