/*
 * A phone number of a device contact, read from a Phone data row; a row without a number gives
 * null, and ContactsHelper skips it.
 */
package technology.cariad.cat.contacts

import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds

data class Phone(val number: String) {
    companion object {
        fun fromCursor(cursor: Cursor): Phone? =
            cursor.getString(cursor.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER))?.let { Phone(it) }
    }
}
