/*
 * Sends Ktor HTTP client log lines to LCCLog under the Audials tag at verbose level. Each message
 * is prefixed with a client label and a platform line separator.
 */
package technology.cariad.cat.audials

import io.ktor.client.plugins.logging.Logger
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * HttpClientLogger to handle HttpClient logging;
 * Log prefix for "Audials" prefix is "Audials.Client.HttpClient:"
 */
internal class HttpClientLogger : Logger {

    private fun prefixMessage(message: String) =
        "Audials.Client.HttpClient: ${System.lineSeparator()}${message}"

    override fun log(message: String) {
        val logMessage = LogMessage(
            "Audials",
            LogLevel.Verbose,
            {
                // The text is passed as a lambda, so the prefixed string is built only when the
                // lambda is invoked, not when the message is created.
                prefixMessage(message)
            },
            null,
            correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(logMessage)
    }
}
