/*
 * A refresh tree node that exposes its direct child components.
 */
package uk.co.obtenix.mybentley.util.refresh

interface CompoundRefreshTreeNode : RefreshTreeNode {

    val childComponents: List<RefreshTreeComponent>

}
