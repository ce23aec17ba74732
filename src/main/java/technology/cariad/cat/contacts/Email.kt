/*
 * An email address of a device contact, read from an Email data row; a row without an address
 * gives null, and ContactsHelper skips it.
 */
package technology.cariad.cat.contacts

import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds

data class Email(val address: String) {
    companion object {
        fun fromCursor(cursor: Cursor): Email? =
            cursor.getString(cursor.getColumnIndexOrThrow(CommonDataKinds.Email.ADDRESS))?.let { Email(it) }
    }
}
