/*
 * Supplies a page title for an index by delegating to the details fragment's getPageTitle.
 */
package uk.co.obtenix.mybentley.rah.ui

internal class RAHDetailsFragmentOnCreateContentView1(
    private val detailsFragment: RAHDetailsFragment
) : (Int) -> CharSequence {
    override fun invoke(position: Int): CharSequence = detailsFragment.getPageTitle(position)
}
