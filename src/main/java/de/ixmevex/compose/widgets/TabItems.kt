/*
 * Caches tab items and count at construction; equality compares tabs only.
 */
package de.ixmevex.compose.widgets

data class TabItems<T>(val tabs: List<Tab<T>>) {
  val items = tabs.map { it.item }
  val count = items.size
}
