/*
 * Click settings for the builder: every item is clickable unless isClickable is replaced, and
 * onItemClicked must be assigned before it is used.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

class ClickConfiguration<MainType : StringIdentifiable> {
    lateinit var onItemClicked: (MainType) -> Unit
    var isClickable: (MainType) -> Boolean = { true }
}
