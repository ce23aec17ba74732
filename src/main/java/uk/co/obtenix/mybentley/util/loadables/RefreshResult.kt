/*
 * The outcome of one refresh: it succeeded, failed with an error, or was skipped with a reason.
 * A compound refresh combines the results of its children (CompoundRefreshResult).
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError

open class RefreshResult(private val resultState: State, private val resultError: SDKError?) {
    enum class State(val label: String) {
        SUCCESS("[OK]"),
        FAILED("[FAILED]"),
        SKIPPED("[SKIPPED]"),
    }

    class Success : RefreshResult(State.SUCCESS, null)

    class Fail(error: SDKError) : RefreshResult(State.FAILED, error)

    class Skipped(val reason: String = "") : RefreshResult(State.SKIPPED, null) {
        override fun description(): String = "skipped: $reason"
    }

    open fun state(): State = resultState

    val state: State
        get() = state()

    open fun error(): SDKError? = resultError

    fun hasError(): Boolean = error() != null

    open fun description(): String = error()?.let { "${state()} ($it)" } ?: state().toString()

    override fun toString(): String = description()

    /**
     * Logs the outcome under name: a result with an error as a warning, any other at debug level.
     */
    fun logResult(name: String): RefreshResult = also {
        if (hasError()) L.logWarn { "$name: ${description()}" } else L.logDebug { "$name: ${description()}" }
    }

    companion object {
        fun fromChildResults(
            debugDescription: String,
            childResults: List<CompoundRefreshable.ChildResult>,
        ): RefreshResult = CompoundRefreshResult(debugDescription, childResults)
    }
}
