/*
 * Builder extensions for AdapterDSL: each call creates a fresh configuration, runs the block with
 * it as receiver and replaces whatever was set before.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

fun <MainType : StringIdentifiable> AdapterDSL<MainType>.configureClicks(builder: ClickConfiguration<MainType>.() -> Unit) {
    // onItemClicked is lateinit, so the block must assign it before anything reads it.
    clickConfiguration = ClickConfiguration<MainType>().apply(builder)
}

fun <MainType : StringIdentifiable> AdapterDSL<MainType>.configureItems(builder: ItemConfiguration<MainType>.() -> Unit) {
    itemConfiguration = ItemConfiguration<MainType>().apply(builder)
}
