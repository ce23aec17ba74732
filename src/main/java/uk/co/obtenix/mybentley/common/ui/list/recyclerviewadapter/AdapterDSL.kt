/*
 * Collects the list-adapter setup: items and click fill the first two fields,
 * and ListAdapterDescription reports which optional configurations are non-null.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

class AdapterDSL<MainType : StringIdentifiable> {
    /**
     * Must be assigned, for example by items, before it is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemConfiguration: ItemConfiguration<MainType>
    var clickConfiguration: ClickConfiguration<MainType>? = null
    val editConfiguration: EditConfiguration<MainType>? = null
    val filterConfiguration: FilterConfiguration<MainType>? = null
    val swipeConfiguration: SwipeConfiguration<MainType>? = null
}
