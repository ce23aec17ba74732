/*
 * The two fixed support sections of the contact screen; their names are the sections' item ids.
 */
package uk.co.obtenix.mybentley.settings.contact.ui

enum class ContactType {
    MY_BENTLEY,
    GENERAL
}
