/*
 * Placeholder row for a header or footer; as a data class, two instances with the same id are
 * equal.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

data class DummyPluginItem(override val id: String) : StringIdentifiable {
    companion object
}
