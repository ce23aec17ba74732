/*
 * Adapts RBCDetailsFragment's getPageTitle into a position-to-title function.
 */
package uk.co.obtenix.mybentley.rbc.ui

internal class RBCDetailsPageTitle(private val fragment: RBCDetailsFragment): (Int) -> CharSequence {

    override fun invoke(position: Int) = fragment.getPageTitle(position)
}
