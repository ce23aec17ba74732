/*
 * Holds one log record: module, level, a message lambda evaluated only when needed, an optional
 * throwable, class and thread names, and a timestamp taken at construction unless one is passed.
 * Equality and hashing cover all seven fields, and toString evaluates the message.
 */
package technology.cariad.cat.lcclog

import java.time.Instant

public class LogMessage(
    public val moduleName: String,
    public val logLevel: LogLevel,
    public val message: () -> Any?,
    public val throwable: Throwable?,
    public val className: String,
    public val threadName: String,
    public val logTimestamp: Instant = Instant.now()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogMessage) return false

        if (moduleName != other.moduleName) return false
        if (logLevel != other.logLevel) return false
        // Lambdas compare by reference, so two records built from separate lambdas producing the
        // same text are unequal.
        if (message != other.message) return false
        if (throwable != other.throwable) return false
        if (className != other.className) return false
        if (threadName != other.threadName) return false
        if (logTimestamp != other.logTimestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = moduleName.hashCode()
        result = 31 * result + logLevel.hashCode()
        result = 31 * result + message.hashCode()
        // A null throwable contributes 0 to the hash.
        result = 31 * result + (throwable?.hashCode() ?: 0)
        result = 31 * result + className.hashCode()
        result = 31 * result + threadName.hashCode()
        result = 31 * result + logTimestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "LogMessage(" +
            "moduleName='$moduleName', " +
            "logLevel=$logLevel, " +
            "message=${message()}, " +
            "throwable=$throwable, " +
            "className='$className', " +
            "threadName='$threadName', " +
            "logTimestamp=$logTimestamp)"
    }

}
