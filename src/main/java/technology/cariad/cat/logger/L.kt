/*
 * Provides a process-wide logger that turns calls at five levels into LogMessage objects, submits
 * them to an executor, and passes each one to every registered LogSink. Each public overload
 * captures the caller's class, line and thread from the stack. It wraps the text as a lazy () ->
 * String, either directly or through formatSingleArg or formatMessage, then calls the matching
 * emit method. Both emit and enqueue check isLoggable, so nothing is built or submitted until
 * setup has installed at least one sink. Message text is produced only when something invokes the
 * lambda, never at the call site.
 */
package technology.cariad.cat.logger

import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService

object L {

    /**
     * Module used whenever an overload without a ModuleName reaches an emit method through its
     * default parameter.
     */
    @JvmStatic
    val defaultModuleName =
        ModuleName("Main")

    /**
     * CopyOnWriteArraySet lets dispatchToSinks iterate on the executor while setup clears and
     * refills the set from another thread; each iteration sees the contents as they were when it
     * began. Duplicate sinks in a list collapse to one entry by equals.
     */
    private val sinks: MutableSet<LogSink> =
        CopyOnWriteArraySet<LogSink>()

    /**
     * All dispatching goes through this executor instead of running inside the logging call.
     */
    private val executor: ExecutorService =
        LogExceptionsExecutor("L")

    /** Configure to log anything or not.  */
    var loggingEnabled: Boolean =
        true

    @JvmStatic
    @get:JvmName("isVerboseEnabled")
    var verboseEnabled: Boolean =
        true
    @JvmStatic
    @get:JvmName("isInfoEnabled")
    var infoEnabled: Boolean =
        true
    @JvmStatic
    @get:JvmName("isWarnEnabled")
    var warnEnabled: Boolean =
        true
    @JvmStatic
    @get:JvmName("isErrorEnabled")
    var errorEnabled: Boolean =
        true
    @JvmStatic
    @get:JvmName("isDebugEnabled")
    var debugEnabled: Boolean =
        true

    /**
     * True only when the master switch is on and at least one sink is registered; for example
     * loggingEnabled = true with zero sinks gives false, and the call is dropped. Every read
     * copies the sink set through sinkSnapshot.
     */
    @JvmStatic
    val isLoggable: Boolean get() =
        loggingEnabled && sinkSnapshot().isNotEmpty()

    /**
     * Lambda-only overload, so the message is logged under defaultModuleName.
     */
    @JvmStatic
    fun logInfo(message: () -> String) =
        emitInfo(logInformation = captureLogInformation(logLevel = LogLevel.INFO), message = message)
    /**
     * Formatting of message with arg is deferred until the resulting Message is invoked.
     */
    @JvmStatic
    fun logInfo(moduleName: ModuleName, message: String?, arg: Any?) =
        emitInfo(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.INFO
            ),
            message = formatSingleArg(message, arg)
        )
    @JvmStatic
    @JvmName("logInfoArgs")
    fun logInfo(moduleName: ModuleName, message: String?, vararg args: Any?) =
        emitInfo(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.INFO
            ),
            message = formatMessage(message, *args)
        )
    @JvmStatic
    fun logInfo(moduleName: ModuleName, throwable: Throwable?, message: Message) =
        emitInfo(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.INFO
            ),
            throwable = throwable,
            message = message
        )

    @JvmStatic
    fun logInfo(moduleName: ModuleName, message: () -> String) =
        emitInfo(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.INFO), message = message)
    @JvmStatic
    fun logInfo(moduleName: ModuleName, message: Message) =
        emitInfo(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.INFO), message = message)

    /**
     * Shared tail of every INFO overload. Callers pass logInformation from captureLogInformation;
     * because that skips L's own frames, capturing inside L still reports the external caller.
     */
    fun emitInfo(
        moduleName: ModuleName = defaultModuleName,
        logInformation: LogInformation,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> String
    ) {
        val logLevel =
            LogLevel.INFO
        // Skips building the LogMessage when nothing would receive it; enqueue checks again
        // because it is public and the sink set may have changed in between.
        if (isLoggable && infoEnabled) {
            enqueue(
                LogMessage(
                    moduleName,
                    logLevel = logLevel,
                    message =  message,
                    className = logInformation.className,
                    lineNumber = logInformation.lineNumber,
                    threadName = logInformation.threadName,
                    throwable = throwable,
                    containsSensitiveInformation = containsSensitiveInformation
                )
            )
        }
    }

    @JvmStatic
    fun enqueue(logMessage: LogMessage) {
        if (isLoggable) {
            // The runnable calls dispatchToSinks when the executor runs it.
            executor.submit(LogMessageRunnable(logMessage))
        }
    }

    @Deprecated(message = "")
    abstract class Message : () -> String {
        override fun invoke(): String =
            onPrintMessage()

        abstract fun onPrintMessage(): String
    }

    @JvmStatic
    fun formatSingleArg(message: String?, arg: Any?): Message =
        object : Message() {
            fun unformattedMessage(message: String?, args: Any?) =
                "printToSinks(): Unable to format string ${message ?: ""} with $args"
            override fun onPrintMessage(): String =
                when {
                    message.isNullOrBlank() ->
                        message ?: ""
                    else -> try {
                        String.format(Locale.US, message ?: "", arg ?: "null")
                    } catch (e: Exception) {
                        // The failure is reported as a separate warning through this same logger,
                        // and the raw template is still returned so the original entry is not
                        // lost.
                        logWarn(logger, e) { unformattedMessage(message, arg) }
                        message ?: ""
                    }
                }
        }

    @JvmStatic
    fun formatMessage(message: String?, vararg args: Any?): Message =
        object : Message() {
            fun unformattedMessage(message: String?, args: Array<out Any?>) =
                "printToSinks(): Unable to format string ${message ?: ""} with ${args.contentToString()}"

            override fun onPrintMessage(): String =
                when {
                    message.isNullOrBlank() || args.isEmpty() ->
                        message ?: ""
                    else -> {
                        val formatArgs = args.map { it ?: "null" }
                        try {
                            // Too few arguments, e.g. "%s %s" with one arg, throws
                            // MissingFormatArgumentException and falls back to the template; extra
                            // arguments are ignored by String.format.
                            String.format(Locale.US, message ?: "", *args)
                        } catch (e: Exception) {
                            logWarn(logger, e) { unformattedMessage(message, args) }
                            message ?: ""
                        }
                    }
                }
        }

    @JvmStatic
    fun setup(sinkList: List<LogSink>) {
        sinks.clear()
        sinks.addAll(sinkList)
        logVerbose(logger) { describeSetup() }
    }

    /**
     * Produces text such as "setup(): Log setup completed (2 sinks: FileSink, ConsoleSink)"; it
     * takes two separate snapshots, so the count and names come from different copies.
     */
    private fun describeSetup() =
        "setup(): Log setup completed (${sinkSnapshot().size} sinks: ${sinkSnapshot().joinToString { it.sinkName() }})"

    /**
     * Uses the runtime class's simple name, which is empty for anonymous sink classes.
     */
    private fun LogSink.sinkName() = this.javaClass.simpleName
    /**
     * Verbose overloads follow the same pattern as the info ones, differing only in level.
     */
    @JvmStatic
    fun logVerbose(message: () -> String) =
        emitVerbose(logInformation = captureLogInformation(logLevel = LogLevel.VERBOSE), message = message)
    @JvmStatic
    fun logVerbose(moduleName: ModuleName, message: String?, arg: Any?) =
        emitVerbose(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.VERBOSE
            ),
            message = formatSingleArg(message, arg)
        )
    @JvmStatic
    @JvmName("logVerboseArgs")
    fun logVerbose(moduleName: ModuleName, message: String?, vararg args: Any?) =
        emitVerbose(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.VERBOSE
            ),
            message = formatMessage(message, *args)
        )
    @JvmStatic
    fun logVerbose(moduleName: ModuleName, throwable: Throwable?, message: Message) =
        emitVerbose(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.VERBOSE
            ),
            throwable = throwable,
            message = message
        )

    @JvmStatic
    fun logVerbose(moduleName: ModuleName, message: () -> String) =
        emitVerbose(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.VERBOSE), message = message)
    @JvmStatic
    fun logVerbose(moduleName: ModuleName, message: Message) =
        emitVerbose(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.VERBOSE), message = message)

    /**
     * Unlike the other emit methods, logInformation has a default here; it is evaluated inside L,
     * whose frames are skipped, so the reported caller is still outside L.
     */
    fun emitVerbose(
        moduleName: ModuleName = defaultModuleName,
        logInformation: LogInformation = captureLogInformation(logLevel = LogLevel.VERBOSE),
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> String
    ) {
        val logLevel =
            LogLevel.VERBOSE
        if (isLoggable && verboseEnabled) {
            enqueue(
                LogMessage(
                    moduleName,
                    logLevel = logLevel,
                    message =  message,
                    className = logInformation.className,
                    lineNumber = logInformation.lineNumber,
                    threadName = logInformation.threadName,
                    throwable = throwable,
                    containsSensitiveInformation = containsSensitiveInformation
                )
            )
        }
    }
    /**
     * Throwable plus lambda without a module, logged under defaultModuleName.
     */
    @JvmStatic
    fun logDebug(throwable: Throwable?, message: () -> String) =
        emitDebug(logInformation = captureLogInformation(logLevel = LogLevel.DEBUG), throwable = throwable, message = message)
    @JvmStatic
    fun logDebug(message: () -> String) =
        emitDebug(logInformation = captureLogInformation(logLevel = LogLevel.DEBUG), message = message)
    @JvmStatic
    fun logDebug(moduleName: ModuleName, message: String?, arg: Any?) =
        emitDebug(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.DEBUG
            ),
            message = formatSingleArg(message, arg)
        )

    @JvmStatic
    @JvmName("logDebugArgs")
    fun logDebug(moduleName: ModuleName, message: String?, vararg args: Any?) =
        emitDebug(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.DEBUG
            ),
            message = formatMessage(message, *args)
        )
    @JvmStatic
    fun logDebug(moduleName: ModuleName, throwable: Throwable?, message: Message) =
        emitDebug(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.DEBUG
            ),
            throwable = throwable,
            message = message
        )

    @JvmStatic
    fun logDebug(moduleName: ModuleName, message: () -> String) =
        emitDebug(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.DEBUG), message = message)
    @JvmStatic
    fun logDebug(moduleName: ModuleName, message: Message) =
        emitDebug(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.DEBUG), message = message)
    /**
     * The only overload that lets a caller set containsSensitiveInformation; every other path
     * passes false, and the flag travels to the sinks inside LogMessage.
     */
    @JvmStatic
    fun logDebug(moduleName: ModuleName, containsSensitiveInformation: Boolean, message: () -> String) =
        emitDebug(
            moduleName = moduleName,
            logInformation = captureLogInformation(logLevel = LogLevel.DEBUG),
            containsSensitiveInformation = containsSensitiveInformation,
            message = message
        )

    fun emitDebug(
        moduleName: ModuleName = defaultModuleName,
        logInformation: LogInformation,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> String
    ) {
        val logLevel =
            LogLevel.DEBUG
        // Same guard as the other emit methods: a LogMessage is only created while isLoggable
        // holds.
        if (isLoggable && debugEnabled) {
            enqueue(
                LogMessage(
                    moduleName,
                    logLevel = logLevel,
                    message =  message,
                    className = logInformation.className,
                    lineNumber = logInformation.lineNumber,
                    threadName = logInformation.threadName,
                    throwable = throwable,
                    containsSensitiveInformation = containsSensitiveInformation
                )
            )
        }
    }


    /**
     * Warning overloads mirror the debug ones and add a module-qualified lambda form with a
     * throwable.
     */
    @JvmStatic
    fun logWarn(throwable: Throwable?, message: () -> String) =
        emitWarn(logInformation = captureLogInformation(logLevel = LogLevel.WARN), throwable = throwable, message = message)
    @JvmStatic
    fun logWarn(message: () -> String) =
        emitWarn(logInformation = captureLogInformation(logLevel = LogLevel.WARN), message = message)
    @JvmStatic
    fun logWarn(moduleName: ModuleName, message: String?, arg: Any?) =
        emitWarn(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.WARN
            ),
            message = formatSingleArg(message, arg)
        )


    @JvmStatic
    @JvmName("logWarnArgs")
    fun logWarn(moduleName: ModuleName, message: String?, vararg args: Any?) =
        emitWarn(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.WARN
            ),
            message = formatMessage(message, *args)
        )
    /**
     * Matches the shape of the formatting-failure calls in formatSingleArg and formatMessage: a
     * module, the caught exception and a lazy message.
     */
    @JvmStatic
    fun logWarn(moduleName: ModuleName, throwable: Throwable?, message: () -> String) =
        emitWarn(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.WARN
            ),
            throwable = throwable,
            message = message
        )
    @JvmStatic
    fun logWarn(moduleName: ModuleName, throwable: Throwable?, message: Message) =
        emitWarn(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.WARN
            ),
            throwable = throwable,
            message = message
        )

    @JvmStatic
    fun logWarn(moduleName: ModuleName, message: () -> String) =
        emitWarn(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.WARN), message = message)
    @JvmStatic
    fun logWarn(moduleName: ModuleName, message: Message) =
        emitWarn(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.WARN), message = message)

    /**
     * Shared tail of every WARN overload; identical to the other emit methods apart from the level
     * it stamps.
     */
    fun emitWarn(
        moduleName: ModuleName = defaultModuleName,
        logInformation: LogInformation,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> String
    ) {
        val logLevel =
            LogLevel.WARN
        if (isLoggable && warnEnabled) {
            enqueue(
                LogMessage(
                    moduleName,
                    logLevel = logLevel,
                    message =  message,
                    className = logInformation.className,
                    lineNumber = logInformation.lineNumber,
                    threadName = logInformation.threadName,
                    throwable = throwable,
                    containsSensitiveInformation = containsSensitiveInformation
                )
            )
        }
    }

    /**
     * Error overloads mirror the warning ones, level for level.
     */
    @JvmStatic
    fun logError(throwable: Throwable?, message: () -> String) =
        emitError(logInformation = captureLogInformation(logLevel = LogLevel.ERROR), throwable = throwable, message = message)
    @JvmStatic
    fun logError(message: () -> String) =
        emitError(logInformation = captureLogInformation(logLevel = LogLevel.ERROR), message = message)
    @JvmStatic
    fun logError(moduleName: ModuleName, message: String?, arg: Any?) =
        emitError(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.ERROR
            ),
            message = formatSingleArg(message, arg)
        )
    @JvmStatic
    @JvmName("logErrorArgs")
    fun logError(moduleName: ModuleName, message: String?, vararg args: Any?) =
        emitError(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.ERROR
            ),
            message = formatMessage(message, *args)
        )
    @JvmStatic
    fun logError(moduleName: ModuleName, throwable: Throwable?, message: () -> String) =
        emitError(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.ERROR
            ),
            throwable = throwable,
            message = message
        )
    @JvmStatic
    fun logError(moduleName: ModuleName, throwable: Throwable?, message: Message) =
        emitError(
            moduleName,
            logInformation = captureLogInformation(
                logLevel = LogLevel.ERROR
            ),
            throwable = throwable,
            message = message
        )

    @JvmStatic
    fun logError(moduleName: ModuleName, message: () -> String) =
        emitError(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.ERROR), message = message)
    @JvmStatic
    fun logError(moduleName: ModuleName, message: Message) =
        emitError(moduleName, logInformation = captureLogInformation(logLevel = LogLevel.ERROR), message = message)

    /**
     * Shared tail of every ERROR overload; the throwable is carried unchanged inside the
     * LogMessage.
     */
    fun emitError(
        moduleName: ModuleName = defaultModuleName,
        logInformation: LogInformation,
        throwable: Throwable? = null,
        containsSensitiveInformation: Boolean = false,
        message: () -> String
    ) {
        val logLevel =
            LogLevel.ERROR
        if (isLoggable && errorEnabled) {
            enqueue(
                LogMessage(
                    moduleName,
                    logLevel = logLevel,
                    message =  message,
                    className = logInformation.className,
                    lineNumber = logInformation.lineNumber,
                    threadName = logInformation.threadName,
                    throwable = throwable,
                    containsSensitiveInformation = containsSensitiveInformation
                )
            )
        }
    }


    /**
     * Caller's simple class name without numeric anonymous parts, the stack frame's line, and the
     * name of the thread that made the call, not the executor's. While logging is off, className
     * holds placeholder text and lineNumber is -1.
     */
    data class LogInformation(

        val className: String,
        val lineNumber: Int,
        val threadName: String
    )


    /**
     * Carries one LogMessage to the executor; running it hands the message to every current sink.
     */
    class LogMessageRunnable(@JvmField val logMessage: LogMessage) : Runnable {
        override fun run() {
            dispatchToSinks(logMessage)
        }

        /**
         * Building this text invokes the message lambda, so it runs the caller's message code and
         * any formatting.
         */
        override fun toString(): String =
            with(logMessage) {
                val tag = formatLocation()
                val priority = logLevel.priority
                val throwable = throwable
                val message = message.evaluateMessage()
                "LogMessageRunnable(tag='$tag', priority=$priority, throwable=$throwable, message=$message)"
            }
    }

    /**
     * Data class, so two ModuleName instances with the same value are equal.
     */
    data class ModuleName(val name: String)

    /**
     * Visits the sinks in insertion order. An exception thrown by one sink leaves the loop, so
     * later sinks do not receive that message.
     */
    fun dispatchToSinks(logMessage: LogMessage) {
        sinks.forEach { sink ->
            sink.log(logMessage)
        }
    }

    /**
     * Returns a read-only copy, so callers can count or list the sinks without touching the live
     * set.
     */
    fun sinkSnapshot() =
        sinks.toSet()

    /**
     * A null result becomes "", and an Exception from the lambda becomes descriptive text instead
     * of propagating. Errors still propagate.
     */
    fun (() -> Any?).evaluateMessage(): String =
        try {
            invoke()?.toString() ?: ""
        } catch (e: Exception) {
            "Log message invocation failed: $e"
        }

    /**
     * Finds the caller by creating a Throwable and taking the first stack frame whose class is
     * neither L nor classNameToIgnoreInStackTrace. A wrapper can pass its own name so that its
     * caller is reported; by default both checks name L.
     */
    fun captureLogInformation(
        classNameToIgnoreInStackTrace: String = javaClass.name,
        logLevel: LogLevel
    ): LogInformation {
        // Avoids the cost of a stack walk when nothing would be logged anyway.
        if (!isLoggable) {
            return LogInformation("Logging of $logLevel is disabled", -1, Thread.currentThread().name)
        }
        val stackTrace = Throwable().stackTrace
        val loggerStackTraceElement = stackTrace.firstOrNull {
            it.className != classNameToIgnoreInStackTrace && it.className != javaClass.name
        }
        // Throws IllegalStateException when every frame belongs to L or to the ignored class.
        checkNotNull(loggerStackTraceElement) {
            "Only calls from L or $classNameToIgnoreInStackTrace are not expected"
        }
        val className = loggerStackTraceElement.className
        // Drops the package, so "a.b.Foo$Bar" becomes "Foo$Bar".
        var result = className.split(".").last()
        val lineNumber = loggerStackTraceElement.lineNumber
        val threadName = Thread.currentThread().name
        // Drop the numeric parts of anonymous class names, e.g. "Foo$1" becomes "Foo"
        if (result.contains("$")) {
            // For example "Foo$1$Inner" splits into Foo, 1 and Inner; 1 parses as an Int and is
            // dropped, giving "Foo$Inner". A lambda class such as "Foo$run$2" becomes "Foo$run".
            result = result
                .split("$")
                .asSequence()
                .filter { it.toIntOrNull() == null }
                .joinToString("$")
        }
        return LogInformation(result, lineNumber, threadName)
    }

}
