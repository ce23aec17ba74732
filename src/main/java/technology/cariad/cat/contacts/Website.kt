/*
 * A website of a device contact, read from a Website data row; a row without a URL gives null, and
 * ContactsHelper skips it.
 */
package technology.cariad.cat.contacts

import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds

data class Website(val url: String) {
    companion object {
        fun fromCursor(cursor: Cursor): Website? =
            cursor.getString(cursor.getColumnIndexOrThrow(CommonDataKinds.Website.URL))?.let { Website(it) }
    }
}
