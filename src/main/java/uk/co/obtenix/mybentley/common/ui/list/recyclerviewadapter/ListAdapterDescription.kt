/*
 * Returns a text description of an AdapterDSL when invoked, with each flag true when the matching
 * configuration is non-null; for example, configuring only clicks gives clickable:true and false
 * for the rest.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

class ListAdapterDescription(val dsl: AdapterDSL<*>) : () -> Any {
    override fun invoke(): Any {
        val clickable = dsl.clickConfiguration != null
        val editable = dsl.editConfiguration != null
        val filterable = dsl.filterConfiguration != null
        val swipeable = dsl.swipeConfiguration != null
        return "listAdapter(), created adapter is clickable:$clickable, editable:$editable, filterable:$filterable, swipeable:$swipeable"
    }
}
