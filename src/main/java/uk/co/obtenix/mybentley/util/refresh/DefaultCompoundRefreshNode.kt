/*
 * Connects CompoundRefreshable to the refresh tree. A fixed set of children is passed on as
 * varargs and read back as tree components.
 */
package uk.co.obtenix.mybentley.util.refresh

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
     * Takes the refreshNode implementation from CompoundRefreshTreeNode, not from the
     * CompoundRefreshable side.
     */
    override val refreshNode: RefreshTreeNode
        get() = super<CompoundRefreshTreeNode>.refreshNode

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

    override fun getDescription(): String = super<CompoundRefreshable>.getDescription()

    override fun toString(): String = "DefaultCompoundRefreshNode (${getDescription()})"
}
