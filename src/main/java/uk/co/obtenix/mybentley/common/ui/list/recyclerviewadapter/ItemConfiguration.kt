/*
 * Holds the item-side inputs matching Adapter's mainItemList, mainItem, header and footer
 * parameters; the two lateinit fields must be set before they are read, and a null header or
 * footer means no such row.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import de.ixmevex.bindables.ValueBindable

class ItemConfiguration<MainType : StringIdentifiable> {
    lateinit var mainItemList: ValueBindable<List<StringIdentifiable>>

    lateinit var mainItem: AdapterItem<*, *>

    var header: ItemPlugin<*>? = null

    var footer: ItemPlugin<*>? = null
}
