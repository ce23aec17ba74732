/*
 * Checks that ContactsHelper.contacts merges the contacts provider's Data rows into one contact
 * per contact_id. Robolectric registers an in-memory SQLite table under the contacts authority,
 * and setUp fills it with rows for two contacts. The first test reads the merged fields of contact
 * 1 and the gaps of contact 2, whose phone row has no number and whose birthday has no year. The
 * second shows how maxResults caps the list: it counts contacts, not rows.
 */
package technology.cariad.cat.contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContactsHelperTest {
    /** Stand-in for the device's contacts provider: a Data table that runs the queries' SQL. */
    class FakeContactsProvider : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database; its columns mirror the Data
         * columns the helper reads, and the rows here leave data14 and data15 empty.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
            execSQL(
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, lookup TEXT, mimetype TEXT, starred INTEGER, " +
                    "display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data14 INTEGER, data15 BLOB)"
            )
        }
        override fun onCreate() = true
        /**
         * The uri is ignored: projection, selection, arguments and sort order go straight to
         * SQLite on the data table, so every contacts URI the helper queries reads this one table.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
            db.query("data", projection, selection, args, null, null, sortOrder)
        /**
         * Writes and type lookups are not exercised; they do nothing and return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private lateinit var provider: FakeContactsProvider

    /**
     * Lookup key, display name and starred are derived from the contact id, so every row of one
     * contact agrees on them; row(2, ...) gives lookup key2, display name c2 and starred 0, and
     * only contact 1 is starred.
     */
    private fun row(contact: Long, mimeType: String, data1: String?, data2: String? = null, data3: String? = null) {
        provider.db.insert("data", null, ContentValues().apply {
            put("contact_id", contact); put("lookup", "key$contact"); put("mimetype", mimeType)
            put("starred", if (contact == 1L) 1 else 0); put("display_name", "c$contact")
            put("data1", data1); put("data2", data2); put("data3", data3)
        })
    }

    @Before
    fun setUp() {
        // The ContactsContract URIs use the com.android.contacts authority, so registering under
        // it routes the helper's queries here.
        provider = Robolectric.setupContentProvider(FakeContactsProvider::class.java, "com.android.contacts")
        // Contact 2's three rows are inserted before contact 1's seven, so contact 2's rows get
        // the lower _id values.
        row(2, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Charles Babbage", "Charles", "Babbage")
        // A phone row whose number is null.
        row(2, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, null)
        // The birthday has no year, and data2 holds the event type as a string.
        row(2, CommonDataKinds.Event.CONTENT_ITEM_TYPE, "--12-26", CommonDataKinds.Event.TYPE_BIRTHDAY.toString())
        row(1, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ada Lovelace", "Ada", "Lovelace")
        row(1, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+44 20 7946 0000")
        row(1, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ada@example.org")
        row(1, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "1 Pyms Lane, Crewe", CommonDataKinds.StructuredPostal.TYPE_HOME.toString())
        row(1, CommonDataKinds.Website.CONTENT_ITEM_TYPE, "https://example.org")
        row(1, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Analytical Engines")
        row(1, CommonDataKinds.Event.CONTENT_ITEM_TYPE, "1815-12-10", CommonDataKinds.Event.TYPE_BIRTHDAY.toString())
    }

    @Test
    fun theDataRowsOfEachContactAreMergedIntoOneContact() = runBlocking {
        // Destructuring takes the first two contacts returned; contact 1 comes first.
        val (ada, charles) = ContactsHelper.contacts(RuntimeEnvironment.getApplication())

        // The name comes from the StructuredName row: data1 full, data2 given and data3 family
        // name.
        assertEquals(listOf("Ada Lovelace", "Ada", "Lovelace"), listOf(ada.name, ada.firstName, ada.lastName))
        assertEquals(true, ada.starred)
        assertEquals(listOf(Phone("+44 20 7946 0000")), ada.phoneNumbers)
        assertEquals(listOf(Email("ada@example.org")), ada.emailAddresses)
        assertEquals("1 Pyms Lane, Crewe", ada.addresses!!.single().formattedAddress)
        // The address type comes from data2, read back as the TYPE_HOME int.
        assertEquals(CommonDataKinds.StructuredPostal.TYPE_HOME, ada.addresses!!.single().type)
        assertEquals(listOf(Website("https://example.org")), ada.websites)
        assertEquals("Analytical Engines", ada.company)
        assertEquals(LocalDate.of(1815, 12, 10), ada.birthday)
        // a number-less phone row adds no list, a birthday without a year is not a date
        assertNull(charles.phoneNumbers)
        assertNull(charles.birthday)
    }

    @Test
    fun maxResultsCapsTheNumberOfContacts() = runBlocking {
        // With maxResults 1 only contact 2 comes back, the contact whose rows come first in the
        // table.
        assertEquals(listOf(2L), ContactsHelper.contacts(RuntimeEnvironment.getApplication(), maxResults = 1).map { it.contactId })
        // the rows after the one that brings the last contact still fill that contact in
        val (ada) = ContactsHelper.contacts(RuntimeEnvironment.getApplication(), maxResults = 2)
        assertEquals("Ada Lovelace", ada.name)
        assertEquals(listOf(Phone("+44 20 7946 0000")), ada.phoneNumbers)
        assertEquals(listOf(Email("ada@example.org")), ada.emailAddresses)
        assertEquals("1 Pyms Lane, Crewe", ada.addresses?.single()?.formattedAddress)
    }
}
