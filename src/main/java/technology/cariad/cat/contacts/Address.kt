/*
 * A postal address of a device contact, read from a StructuredPostal data row; a row without a
 * formatted address gives null, and ContactsHelper skips it. id is the data row's id, so two
 * addresses of one contact stay apart; type is one of the StructuredPostal TYPE_ constants, and
 * label names a TYPE_CUSTOM address.
 */
package technology.cariad.cat.contacts

import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal

data class Address(val id: Long, val formattedAddress: String, val type: Int, val label: String?) {
    companion object {
        fun fromCursor(cursor: Cursor): Address? {
            val formattedAddress = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS)) ?: return null
            return Address(
                cursor.getLong(cursor.getColumnIndexOrThrow(StructuredPostal._ID)),
                formattedAddress,
                cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.LABEL))
            )
        }
    }
}
