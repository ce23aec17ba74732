/*
 * Combines the results of several child refreshables into one result whose state and error come
 * from the children, not from the constructor arguments. Any failed child makes the whole FAILED,
 * otherwise any success makes it SUCCESS, otherwise SKIPPED. Nested compound results are flattened
 * depth-first so that tasked leaf refreshables can be paired with their RefreshTask, and
 * collectErrors keeps only the pairs whose result has an error.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.refresh.RefreshTask

/**
 * The SUCCESS state and null error passed up here are overridden by state() and error() below.
 */
class CompoundRefreshResult(val refreshableDebugDescription: String,
                            val childResults: List<CompoundRefreshable.ChildResult>): RefreshResult(RefreshResult.State.SUCCESS, null) {

    override fun description(): String =
        "$refreshableDebugDescription refresh got state ${state()}: \n" + childResults.joinToString("\n", transform = ::describeChild)

    // Nested compound results keep their first line and indent the remaining lines
    private fun describeChild(child: CompoundRefreshable.ChildResult): CharSequence {
        val refreshable = child.refreshable
        val childDescription = child.result.description()
        if (child.result is CompoundRefreshResult) {
            val lines = childDescription.lines()
            // For a nested description "X refresh got state FAILED: \nA\nB", this yields the
            // label, the first line, then "    A" and "    B".
            return "${child.result.state().label} ${lines.take(1).first()} \n" +
                lines.takeLast(lines.size - 1).joinToString("\n") { "    $it" }
        }
        return "${child.result.state().label} $refreshable resulted in: $childDescription"
    }

    /**
     * A failed child whose error is null is passed over, so the result can be null even when
     * state() is FAILED.
     */
    override fun error(): SDKError? = childResults.firstOrNull { it.result.state() == State.FAILED && it.result.error() != null }?.result?.error()

    override fun state(): State =
        when {
            // FAILED takes precedence, so one failure among many successes still marks the whole
            // as failed.
            childResults.any { it.result.state() == State.FAILED } -> State.FAILED
            childResults.any { it.result.state() == State.SUCCESS } -> State.SUCCESS
            else -> State.SKIPPED
        }

    fun collectErrors(): List<Pair<RefreshTask?, SDKError?>> =
        taskResults()
            .filter { (_, r) -> r.hasError() }
            .map { (t, r) -> Pair(t, r.error()) }

    fun flattenChildren(): List<Pair<Refreshable, RefreshResult>> {
        return childResults.flatMap {
            if (it.result is CompoundRefreshResult) {
                it.result.flattenChildren()
            } else {
                listOf(Pair(it.refreshable, it.result))
            }
        }
    }

    fun taskResults(): List<Pair<RefreshTask?, RefreshResult>> {
        return flattenChildren().mapNotNull {
            val r = it.first
            // Leaves that are not TaskedRefreshable are dropped.
            if (r !is TaskedRefreshable) {
                null
            } else {
                Pair(r.refreshTask, it.second)
            }
        }
    }
}
