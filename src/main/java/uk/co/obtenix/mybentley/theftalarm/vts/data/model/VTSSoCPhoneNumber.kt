/*
 * Wraps a single phone number string so it can be shown as a dialog phone number. It compares and
 * hashes by that string alone, and serializes it into a new JSON object.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.data.model

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putString
import uk.co.obtenix.mybentley.ui.phone.DialogPhoneNumber

/**
 * Holder for SoC numbers associated with the VTS.
 */
class VTSSoCPhoneNumber(override val number: String) : DialogPhoneNumber() {

    /**
     * Two instances are equal exactly when their number strings are equal, which keeps this
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VTSSoCPhoneNumber) return false

        if (number != other.number) return false

        return true
    }

    override fun hashCode(): Int {
        return number.hashCode()
    }

    companion object {}

    /**
     * Builds a fresh JSONObject on every call from number using the putString extension.
     */
    override fun serialize(): JSONObject {
        return JSONObject().putString(number, "number")
    }

    override fun toString(): String {
        return "VTSSoCPhoneNumber(number=$number)"
    }
}
