/*
 * Wraps a refresh tree node with a link to its parent wrapper, and exposes the node, its
 * description and its depth.
 */
package uk.co.obtenix.mybentley.gem.refresh

import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode

class RefreshItemGemViewModel(
    private val refreshable: RefreshTreeNode,
    val parent: RefreshItemGemViewModel?
) {

    val node: RefreshTreeNode
        get() = refreshable

    val description: String
        get() = refreshable.description

    /** Depth in the refresh hierarchy, 0 = root node, 1 = one level children, etc... */
    val depth: Int
        get() = run {
            var depth = 0
            var parent = this.parent

            // Counts ancestors; a node whose parent has no parent gets depth 1.
            while (parent != null) {
                depth++
                parent = parent.parent
            }

            depth
        }
}
