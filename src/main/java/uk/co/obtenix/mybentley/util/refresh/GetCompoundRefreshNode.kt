/*
 * A compound refresh node whose children come from a getter instead of being fixed at
 * construction. The set can therefore change between refreshes, and the superclass always gets an
 * empty dependency list.
 */
package uk.co.obtenix.mybentley.util.refresh

import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

internal class GetCompoundRefreshNode(
    debugDescription: String,
    executionPolicy: CompoundRefreshable.ExecutionPolicy,
    refreshCondition: (RefreshTrigger) -> ConditionResult,
    private val childrenGetter: () -> List<RefreshTreeComponent>,
) : CompoundRefreshable(
    debugDescription = debugDescription,
    executionPolicy = executionPolicy,
    refreshCondition = refreshCondition,
    dependencies = emptyList()
), CompoundRefreshTreeNode {

    /**
     * A compound node is its own tree node.
     */
    override val refreshNode: RefreshTreeNode
        get() = this

    private val refreshStateHolder = mutableBindableOf<LastRefreshState>(LastRefreshState.NotRefreshed)

    /**
     * NotRefreshed until the first refresh2; then Refreshing while it runs and the outcome after.
     */
    override val refreshBindable: ValueBindable<LastRefreshState>
        get() = refreshStateHolder

    override val description: String
        get() = super<CompoundRefreshable>.description

    override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
        val startTime = System.currentTimeMillis()
        refreshStateHolder.value = LastRefreshState.Refreshing
        return super<CompoundRefreshable>.refresh2(refreshTrigger).also { result ->
            refreshStateHolder.value = result.toLastRefreshState(startTime)
        }
    }

    /**
     * Calls the getter on every load and returns a fresh list from map, not the getter's own list.
     */
    override fun loadChildComponents(): List<RefreshTreeComponent> = childrenGetter().map { it }

    /**
     * Calls the getter on each read, so two reads may return different children.
     */
    override val childComponents: List<RefreshTreeComponent>
        get() = childrenGetter()

}
