/*
 * When invoked, repeats the adapter's last filter query, or submits the whole list when the
 * adapter has no filter.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

class RefreshAdapterAction(private val adapter: Adapter<*>) : () -> Unit {
    override fun invoke() = refresh()

    private fun refresh() = adapter.reapplyFilter()
}
