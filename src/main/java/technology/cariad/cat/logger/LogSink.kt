/*
 * Defines the sink contract: log is the single method implementers supply. format is a shared
 * helper that builds "timestamp: level tag message" lines from timestampFormat and the level's
 * levelName.
 */
package technology.cariad.cat.logger

import java.util.Date
import technology.cariad.cat.logger.sink.levelName

/**
 * A LogSink is responsible for the storage or transmission of a log message.
 */
fun interface LogSink {
    /**
     * Accepts a [LogMessage] to do with as you please, i.e. store to disk,
     * print to logcat, etc.
     */
    fun log(logMessage: LogMessage)

    fun format(
        date: Date,
        logLevel: LogLevel,
        tag: String,
        message: String
    ) : String {
        val timestampString = timestampFormat.format(date)
        val levelString = logLevel.levelName()
        return "$timestampString: $levelString $tag $message"
    }
}
