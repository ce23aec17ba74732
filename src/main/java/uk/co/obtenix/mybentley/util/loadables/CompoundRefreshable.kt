/*
 * A refreshable made of child refreshables, given at construction or loaded by a subclass. A refresh whose trigger passes the refresh condition
 * refreshes every child, all at once or one after the other, and combines their results; a
 * refresh that does not pass is skipped.
 */
package uk.co.obtenix.mybentley.util.loadables

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

open class CompoundRefreshable(
    val debugDescription: String,
    val executionPolicy: ExecutionPolicy = ExecutionPolicy.PARALLEL,
    val refreshCondition: (RefreshTrigger) -> ConditionResult = { ConditionResult.Refresh },
    vararg children: Refreshable,
    val dependencies: List<Refreshable> = emptyList(),
) : Refreshable {
    private val children: List<Refreshable> = children.toList()

    enum class ExecutionPolicy { PARALLEL, SERIAL }

    class ChildResult(val refreshable: Refreshable, val result: RefreshResult)

    /**
     * The children given at construction; a subclass may supply others, read again on each refresh.
     */
    open fun getRefreshables(): List<Refreshable> = children

    open fun loadChildComponents(): List<Refreshable> = getRefreshables() + dependencies

    open val description: String
        get() = debugDescription

    override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
        val condition = refreshCondition(refreshTrigger)
        if (condition is ConditionResult.Skip) {
            return RefreshResult.Skipped(condition.reason)
        }
        val children = loadChildComponents()
        val results = when (executionPolicy) {
            ExecutionPolicy.PARALLEL -> coroutineScope {
                children.map { async { ChildResult(it, it.refresh2(refreshTrigger)) } }.awaitAll()
            }
            ExecutionPolicy.SERIAL -> children.map { ChildResult(it, it.refresh2(refreshTrigger)) }
        }
        return CompoundRefreshResult(debugDescription, results)
    }
}
