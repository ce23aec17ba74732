/*
 * Holds one log record whose text is a lambda, evaluated through L's evaluateMessage only when the
 * text is needed. formattedMessage adds the throwable's message and stack trace, and
 * formatLocation renders the source position. equals, hashCode and toString all use the evaluated
 * text, so the lambda may run many times for one record.
 */
package technology.cariad.cat.logger

import android.util.Log

class LogMessage internal constructor(
    val moduleName: L.ModuleName,
    val logLevel: LogLevel,
    val message: () -> Any?,
    val className: String,
    val lineNumber: Int,
    val threadName: String,
    val throwable: Throwable? = null,
    val containsSensitiveInformation: Boolean = false,
    val millisTimestamp: Long = System.currentTimeMillis(),
) {
    /**
     * Re-evaluated on every read. With a throwable, a newline separates it from the text only when
     * the text is non-blank, so an empty message starts directly with "Message: ".
     */
    val formattedMessage: String
        get() {
            return buildString {
                append(with(L) { message.evaluateMessage() })
                throwable?.let {
                    if (this.isNotBlank()) {
                        append("\n")
                    }
                    append("Message: ${it.localizedMessage}")
                    append("\nStacktrace: ${Log.getStackTraceString(it)}")
                }
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is LogMessage) return false

        if (moduleName != other.moduleName) return false
        if (logLevel != other.logLevel) return false
        if (throwable != other.throwable) return false
        if (containsSensitiveInformation != other.containsSensitiveInformation) return false
        if (className != other.className) return false
        if (lineNumber != other.lineNumber) return false
        if (threadName != other.threadName) return false
        if (millisTimestamp != other.millisTimestamp) return false
        // Compared last because it evaluates both lambdas. Two records built from different
        // lambdas are equal when their text and all other fields match.
        if (with(L) { message.evaluateMessage() } != with(L) { other.message.evaluateMessage() }) return false

        return true
    }

    /**
     * Mixes the same fields as equals, including the evaluated text, so equal records hash alike.
     */
    override fun hashCode(): Int {
        var result = moduleName.hashCode()
        result = 31 * result + logLevel.hashCode()
        result = 31 * result + (throwable?.hashCode() ?: 0)
        result = 31 * result + containsSensitiveInformation.hashCode()
        result = 31 * result + className.hashCode()
        result = 31 * result + lineNumber
        result = 31 * result + threadName.hashCode()
        result = 31 * result + millisTimestamp.hashCode()
        result = 31 * result + with(L) { message.evaluateMessage() }.hashCode()
        return result
    }

    fun formatLocation(): String {
        return "[${moduleName.name}] $className:$lineNumber ($threadName)"
    }

    override fun toString(): String {
        return "LogMessage(" +
            "millisTimestamp=$millisTimestamp, " +
            "moduleName=$moduleName, " +
            "logLevel=$logLevel, " +
            "throwable=$throwable, " +
            "containsSensitiveInformation=$containsSensitiveInformation, " +
            "message=${with(L) { message.evaluateMessage() }}, " +
            "className='$className', " +
            "lineNumber=$lineNumber, " +
            "threadName='$threadName')"
    }
}
