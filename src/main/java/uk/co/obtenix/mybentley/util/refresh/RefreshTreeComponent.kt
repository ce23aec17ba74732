/*
 * A Refreshable that also exposes the node standing for it in the refresh tree.
 */
package uk.co.obtenix.mybentley.util.refresh

import uk.co.obtenix.mybentley.util.loadables.Refreshable

interface RefreshTreeComponent : Refreshable {

    val refreshNode: RefreshTreeComponent

}
