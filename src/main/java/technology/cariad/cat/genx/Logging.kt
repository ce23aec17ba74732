/*
 * Bridges GenX native logging into LCCLog and pushes logging settings down to native code.
 * Assigning config stores it and then forwards the JNI switch, the CoreGenX switch and the
 * CoreGenX minimum level through external functions. Native code reports entries back through
 * jniLog or log with an integer level. That level is mapped to a LogLevel and wrapped in a
 * LogMessage tagged by module.
 */
package technology.cariad.cat.genx

import java.time.Instant

import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage

internal object Logging {
    private const val JNI_MODULE_NAME = "GenXJNI"
    private const val CORE_MODULE_NAME = "CoreGenX"

    /**
     * The field is assigned first, so the verbose log and later reads see the new settings. All
     * three native calls run on every assignment, even when the new config equals the old one.
     */
    var config: Config = Config()
        set(newConfig) {
            field = newConfig
            logVerbose { "Logging.config: $newConfig" }

            nativeSetJNILogging(newConfig.isJNILoggingEnabled)
            nativeSetCoreGenXLogging(newConfig.isCoreGenXLoggingEnabled)
            nativeSetCoreGenXLogLevel(getGenXLogLevel(newConfig.minimumCoreGenXLogLevel))
            logInfo { "GenX-version: 2025.18.0" }
        }

    data class Config(
        val isCoreGenXLoggingEnabled: Boolean = false,
        val minimumCoreGenXLogLevel: LogLevel = LogLevel.Debug,
        val isJNILoggingEnabled: Boolean = false,
        val isScanResponseLoggingEnabled: Boolean = false
    )

    // Maps a LogLevel to the numeric level used by CoreGenX (0 = error ... 4 = verbose).
    private fun getGenXLogLevel(level: LogLevel): Int {
        if (level == LogLevel.Error) {
            return 0
        }
        if (level == LogLevel.Warn) {
            return 1
        }
        if (level == LogLevel.Info) {
            return 2
        }
        if (level == LogLevel.Debug) {
            return 3
        }
        /**
         * Verbose, and any LogLevel not matched above, maps to 4.
         */
        return 4
    }

    private fun getLogLevel(logLevel: Int): LogLevel {
        // This is the inverse of getGenXLogLevel; any value outside 0..4, such as 7 or -1, is
        // treated as Verbose.
        return when (logLevel) {
            0 -> LogLevel.Error
            1 -> LogLevel.Warn
            2 -> LogLevel.Info
            3 -> LogLevel.Debug
            4 -> LogLevel.Verbose

            else -> LogLevel.Verbose
        }
    }

    // Called from native code.
    @Suppress("unused", "UnusedPrivateMember")
    @JvmStatic
    fun jniLog(logLevel: Int, fileName: String, functionName: String, message: String) {
        val logMessage = logMessage(JNI_MODULE_NAME, logLevel, functionName, message, fileName)
        LCCLog.log(logMessage)
    }

    // Called from native code.
    @Suppress("unused", "UnusedPrivateMember")
    @JvmStatic
    fun log(logLevel: Int, fileName: String, functionName: String, message: String) {
        val logMessage =
            logMessage(CORE_MODULE_NAME, logLevel, functionName, message, fileName)
        LCCLog.log(logMessage)
    }

    private fun logMessage(
        moduleName: String,
        logLevel: Int,
        functionName: String,
        message: String,
        fileName: String
    ): LogMessage {
        val level = getLogLevel(logLevel)
        val threadName = Thread.currentThread().name
        val timstamp = Instant.now()
        // The native function name prefixes the text, so functionName "connect" with message "ok"
        // yields "connect: ok". The fileName fills the slot that the Kotlin helpers fill with a
        // class, and the timestamp is taken when Kotlin receives the call.
        return LogMessage(moduleName, level, { "$functionName: $message" }, null, fileName, threadName,timstamp)
    }

    private external fun nativeSetJNILogging(isEnabled: Boolean)

    private external fun nativeSetCoreGenXLogging(isEnabled: Boolean)

    private external fun nativeSetCoreGenXLogLevel(logLevel: Int)

    internal val isScanResponseLoggingEnabled: Boolean
        get() = config.isScanResponseLoggingEnabled
}
