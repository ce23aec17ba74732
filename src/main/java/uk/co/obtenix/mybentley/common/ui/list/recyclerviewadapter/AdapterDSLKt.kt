/*
 * Builder extensions for AdapterDSL: each call creates a fresh configuration, runs the block with
 * it as receiver and replaces whatever was set before.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner

fun <MainType : StringIdentifiable> AdapterDSL<MainType>.click(builder: ClickConfiguration<MainType>.() -> Unit) {
    // onItemClicked is lateinit, so the block must assign it before anything reads it.
    clickConfiguration = ClickConfiguration<MainType>().apply(builder)
}

fun <MainType : StringIdentifiable> AdapterDSL<MainType>.items(builder: ItemConfiguration<MainType>.() -> Unit) {
    itemConfiguration = ItemConfiguration<MainType>().apply(builder)
}

/**
 * Builds an Adapter from what the builder configures. The click configuration is handed on as the
 * Adapter's own; the DSL holds no edit or filter configuration, so the Adapter gets none.
 */
@Suppress("UNCHECKED_CAST")
fun <MainType : StringIdentifiable> listAdapter(
    lifecycleOwner: LifecycleOwner,
    inflater: LayoutInflater,
    builder: AdapterDSL<MainType>.() -> Unit
): Adapter<MainType> {
    val dsl = AdapterDSL<MainType>().apply(builder)
    val clicks = dsl.clickConfiguration?.let { click ->
        Adapter.ClickConfiguration<MainType>({ click.onItemClicked(it as MainType) }, { click.isClickable(it as MainType) })
    }
    val items = dsl.itemConfiguration
    return Adapter(lifecycleOwner, inflater, items.mainItemList, items.mainItem, items.header, items.footer, clicks, null, null)
}
