/*
 * Wraps a list and stores its size once, when the object is built.
 */
package de.ixmevex.compose.widgets

data class PagerItems<T>(val items: List<T>) {
    val size: Int = items.size
}
