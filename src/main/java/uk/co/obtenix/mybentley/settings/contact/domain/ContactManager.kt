/*
 * Chooses the configured contacts for the country of the default locale. Each getter returns the
 * first contact whose regions contain that country. If none matches, it returns the first contact
 * marked isDefault, and if none is marked, null. A contact with null regions never matches.
 */
package uk.co.obtenix.mybentley.settings.contact.domain

import java.util.Locale

import uk.co.obtenix.mybentley.config.ContactConfiguration

/**
 * Picks the contacts to show based on the device's country.
 */
object ContactManager {
    /**
     * Created once and shared by both getters. The locale is read again on every call, so a change
     * of country is picked up without rebuilding this.
     */
    private val configuration = ContactConfiguration()
 
    /**
     * Checks if the device's region matches the contact regions using ISO 3166 country codes.
     */
    fun ContactConfiguration.Contact.matchesDeviceCountry(): Boolean =
        region?.any { it == Locale.getDefault().country } ?: false

    /**
     * Gets the primary contact: the general contact that matches the device's country,
     * else the general contact marked as default.
     */
    fun getPrimaryContact(): ContactConfiguration.Contact?  = configuration.generalContacts.firstOrNull { it.matchesDeviceCountry() }
        ?: configuration.generalContacts.firstOrNull { it.default == true }

    /**
     * Gets the secondary contact: the My Bentley contact that matches the device's country,
     * else the My Bentley contact marked as default.
     */
    fun getSecondaryContact(): ContactConfiguration.Contact? = configuration.myBentleyContacts.firstOrNull { it.matchesDeviceCountry() }
        ?: configuration.myBentleyContacts.firstOrNull { it.default == true }
}
