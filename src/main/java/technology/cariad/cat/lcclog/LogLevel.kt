/*
 * Models five log severities as singleton objects. Each carries the matching android.util.Log
 * priority constant, so a Logger can compare severities by priority or hand the value to
 * android.util.Log.
 */
package technology.cariad.cat.lcclog

/**
 * A log's severity.
 */
sealed interface LogLevel {

    /**
     * Priority flag that can be passed directly to logging functions.
     */
    val priority: Int

    data object Verbose : LogLevel {
        override val priority = android.util.Log.VERBOSE
    }

    data object Debug : LogLevel {
        override val priority: Int = android.util.Log.DEBUG
    }

    data object Info : LogLevel {
        override val priority: Int = android.util.Log.INFO
    }

    data object Warn : LogLevel {
        override val priority: Int = android.util.Log.WARN
    }

    data object Error : LogLevel {
        override val priority: Int = android.util.Log.ERROR
    }
}
