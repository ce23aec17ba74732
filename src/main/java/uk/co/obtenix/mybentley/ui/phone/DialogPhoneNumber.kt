/*
 * A phone number that can be offered in the phone number chooser dialog. The row shows the label,
 * when there is one, beside the number, and choosing the row dials the number.
 */
package uk.co.obtenix.mybentley.ui.phone

import technology.cariad.cat.utility.json.JSONSerializable

abstract class DialogPhoneNumber : JSONSerializable {
    abstract val number: String

    open val label: String?
        get() = null
}
