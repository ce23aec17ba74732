/*
 * Exposes an id of any type, which may be null.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

interface Identifiable<out T> {
    val id: Any?
}
