/*
 * A tree node exposing a refresh bindable and description; asTreeNode returns itself.
 */
package uk.co.obtenix.mybentley.util.refresh

import de.ixmevex.bindables.ValueBindable

interface RefreshTreeNode : RefreshTreeComponent {
    val refreshBindable: ValueBindable<LastRefreshState>
    val description: String

    fun asTreeNode() = this
}
