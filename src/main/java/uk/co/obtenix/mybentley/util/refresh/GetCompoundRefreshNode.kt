/*
 * A compound refresh node whose children come from a getter instead of being fixed at
 * construction. The set can therefore change between refreshes, and the superclass always gets an
 * empty dependency list.
 */
package uk.co.obtenix.mybentley.util.refresh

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

    override val refreshNode: RefreshTreeNode
        get() = super<CompoundRefreshTreeNode>.refreshNode

    /**
     * Calls the getter on every load and returns a fresh list from map, not the getter's own list.
     */
    override fun loadChildComponents(): List<RefreshTreeComponent> = childrenGetter().map { it }

    /**
     * Calls the getter on each read, so two reads may return different children.
     */
    override val childComponents: List<RefreshTreeComponent>
        get() = childrenGetter()

    override fun getDescription(): String = super<CompoundRefreshable>.getDescription()
}
