/*
 * Reads the bundled contacts JSON once, at construction, and exposes two lists of Contact entries
 * decoded from its myBentley and general arrays.
 */
package uk.co.obtenix.mybentley.config

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayListOrNull
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.optBooleanOrNull
import technology.cariad.cat.utility.extensions.optStringOrNull
import uk.co.obtenix.mybentley.util.loadables.loadJsonObjectFromAsset

class ContactConfiguration {

    /**
     * Every field is nullable, because each one maps to a JSON key that may be absent.
     */
    data class Contact(
        val name: String?,
        val default: Boolean?,
        val phone: String?,
        val email: String?,
        val region: List<String>?
    ) {
        /**
         * The JSON key names differ from the property names: isDefault fills default, and regions
         * fills region. Null items in the regions array are dropped.
         */
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optStringOrNull("name"),
            jsonObject.optBooleanOrNull("isDefault"),
            jsonObject.optStringOrNull("phone"),
            jsonObject.optStringOrNull("email"),
            region = jsonObject.decodeJsonArrayListOrNull("regions")?.filterNotNull()
        )
    }

    val myBentleyContacts: List<Contact>

    val generalContacts: List<Contact>

    init {
        // The contacts file is read once and both lists are decoded from it.
        val contacts = loadJsonObjectFromAsset("assets/contacts.json")

        // A missing file, or a null result from decodeListInstantiated, ends in an empty list
        // rather than null. Null entries are also removed.
        myBentleyContacts = contacts
            ?.let { root -> root.decodeListInstantiated("myBentley") { Contact(it) } }
            ?.filterNotNull()
            ?: listOf()

        generalContacts = contacts
            ?.let { root -> root.decodeListInstantiated("general") { Contact(it) } }
            ?.filterNotNull()
            ?: listOf()
    }
}
