/*
 * Pairs any item with the title its tab displays.
 */
package de.ixmevex.compose.widgets

data class Tab<T>(val item: T, val title: String)
