/*
 * Holds one contact row's label, value and optional tap action.
 */
package uk.co.obtenix.mybentley.settings.contact.ui

data class ContactListItem(
    val title: String,
    val subTitle: String,
    val action: (() -> Unit)? = null
)
