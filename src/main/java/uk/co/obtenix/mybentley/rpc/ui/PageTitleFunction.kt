/*
 * Exposes RPCDetailsFragment.getPageTitle as an (Int) -> CharSequence function, so invoke and
 * pageTitle return identical titles.
 */
package uk.co.obtenix.mybentley.rpc.ui

internal class PageTitleFunction(
    private val detailsFragment: RPCDetailsFragment
) : (Int) -> CharSequence {
    fun pageTitle(position: Int): CharSequence {
        return detailsFragment.getPageTitle(position)
    }

    override fun invoke(position: Int): CharSequence {
        return pageTitle(position)
    }
}
