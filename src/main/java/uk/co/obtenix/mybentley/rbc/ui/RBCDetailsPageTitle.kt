/*
 * Adapts RBCDetailsFragment's getPageTitle into a position-to-title function.
 */
package uk.co.obtenix.mybentley.rbc.ui

private class RBCDetailsPageTitle(private val fragment: RBCDetailsFragment): (Int) -> CharSequence {

    override fun invoke(position: Int) = fragment.getPageTitle(position)
}
