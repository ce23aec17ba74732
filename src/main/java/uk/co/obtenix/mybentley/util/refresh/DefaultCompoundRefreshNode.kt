/*
 * Connects CompoundRefreshable to the refresh tree. A fixed set of children is passed on as
 * varargs and read back as tree components.
 */
package uk.co.obtenix.mybentley.util.refresh

import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

internal class DefaultCompoundRefreshNode(
    debugDescription: String,
    executionPolicy: CompoundRefreshable.ExecutionPolicy,
    refreshCondition: (RefreshTrigger) -> ConditionResult,
    vararg children: RefreshTreeComponent
) : CompoundRefreshable(
    debugDescription,
    executionPolicy,
    refreshCondition,
    *children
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

    override fun loadChildComponents(): List<RefreshTreeComponent> {
        // Any loaded child that is not a RefreshTreeComponent is dropped silently rather than
        // failing the cast.
        return super.loadChildComponents().mapNotNull { it as? RefreshTreeComponent }
    }

    /**
     * Nothing is cached, so every read runs loadChildComponents and its filtering again.
     */
    override val childComponents: List<RefreshTreeComponent>
        get() = this.loadChildComponents()


    override fun toString(): String = "DefaultCompoundRefreshNode ($description)"
}
