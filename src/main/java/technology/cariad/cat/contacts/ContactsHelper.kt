/*
 * Reads device contacts from the Android contacts provider and merges its per-kind data rows into
 * one Contact per contact id. contacts moves to the IO dispatcher, queries every data row and
 * passes the cursor to getAndroidContactsFromCursor, closing it afterwards through use. That
 * method keys contacts by contact_id and fills their fields according to each row's mimetype. It
 * also runs a separate birthday query for each row, then returns the merged contacts sorted by
 * name.
 */
package technology.cariad.cat.contacts

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

object ContactsHelper {

    /**
     * maxResults caps distinct contacts, not rows; null means no cap. If the provider returns no
     * cursor, the result is an empty list.
     */
    suspend fun contacts(context: Context, maxResults: Int? = null): List<Contact> {
        return withContext(Dispatchers.IO) {
            val contactsData = mutableListOf<Contact>()
            val uri: Uri = ContactsContract.Data.CONTENT_URI
            val projection: Array<String?>? = null
            val selectedArgs: Array<String?>? = null
            val selection = null
            // Every argument is null, so all columns of all data rows come back. The null
            // selection is also passed as the sort order, which leaves row order to the provider.
            context.contentResolver.query(uri, projection, selection, selectedArgs, selection)?.use { cursor ->
                val androidContacts = getAndroidContactsFromCursor(cursor, maxResults, context)
                contactsData.addAll(androidContacts)
            }
            contactsData
        }
    }

    private fun getAndroidContactsFromCursor(
        cursor: Cursor,
        maxResults: Int?,
        context: Context
    ): List<Contact> {
        // One contact spans many data rows (name, phone, email and so on), so rows are merged here
        // by contact id.
        val contactsMap = hashMapOf<Long, Contact>()

        val contactIdColumnIdx = cursor.getColumnIndex("contact_id")
        val lookupColumnIdx = cursor.getColumnIndex("lookup")
        val mimeTypeColumnIdx = cursor.getColumnIndex("mimetype")
        val starredColumnIdx = cursor.getColumnIndex("starred")
        val nameColumnIdx = cursor.getColumnIndex("data1")
        val contactThumbnailDataColumnIdx = cursor.getColumnIndex("data15")
        val contactDisplayPhotoFileIdColumnIdx = cursor.getColumnIndex("data14")
        // data1 holds the name on name rows and the company on organization rows, because the
        // generic data columns change meaning with the mimetype.
        val companyColumnIdx = cursor.getColumnIndex("data1")
        val firstNameColumnIdx = cursor.getColumnIndex("data2")
        val lastNameColumnIdx = cursor.getColumnIndex("data3")

        // Once the map holds maxResults contacts, rows of further contacts are skipped, while
        // later rows of contacts already kept are still read, so those contacts stay complete.
        while (cursor.moveToNext()) {
            val id = cursor.getLong(contactIdColumnIdx)
            if (maxResults != null && contactsMap.size >= maxResults && !contactsMap.containsKey(id)) continue
            val lookupKey = cursor.getString(lookupColumnIdx)
            val isStarred = cursor.getInt(starredColumnIdx) != 0

            // Only the first row seen for a contact sets its lookup key and starred flag.
            val contact = contactsMap.getOrPut(id) {
                Contact(id, lookupKey, isStarred)
            }

            // Birthday events are stored as separate data rows of the contact
            val birthdayCursor = context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Event.START_DATE),
                ContactsContract.CommonDataKinds.Event.CONTACT_ID + " = " + id + " AND " +
                    ContactsContract.CommonDataKinds.Event.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'" + " AND " +
                    ContactsContract.CommonDataKinds.Event.TYPE + " = " + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                null,
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME
            )

            // This query runs for every data row, not once per contact; a null cursor skips it.
            // Each parsed row overwrites birthday, so the last valid date wins. A value that
            // LocalDate.parse rejects, such as one not in yyyy-MM-dd form, is logged and leaves
            // the earlier value.
            if (birthdayCursor != null) {
                if (birthdayCursor.count > 0) {
                    while (birthdayCursor.moveToNext()) {
                        val birthdayLong = birthdayCursor.getString(0)
                        try {
                            contact.birthday = LocalDate.parse(birthdayLong)
                        } catch (e: Exception) {
                            val message = {
                                "failed to parse birthday: $birthdayLong"
                            }
                            val logMessage = LogMessage(
                                "Contacts",
                                LogLevel.Verbose,
                                message,
                                null,
                                birthdayCursor.correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                            LCCLog.log(logMessage)
                        }
                    }
                }
                birthdayCursor.close()
            }

            // Rows of other kinds, or with a null mimetype, match no branch and add nothing.
            when (cursor.getString(mimeTypeColumnIdx)) {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                    // Only non-null values are written, so a later name row with empty columns
                    // keeps the earlier values.
                    cursor.getString(nameColumnIdx)?.let {
                        contact.name = it
                    }
                    cursor.getString(firstNameColumnIdx)?.let {
                        contact.firstName = it
                    }
                    cursor.getString(lastNameColumnIdx)?.let {
                        contact.lastName = it
                    }
                }
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                    val phone = Phone.fromCursor(cursor)
                    if (phone != null) {
                        // The list is created on the first valid entry, so a contact with no phone
                        // rows keeps null, not an empty list. The same holds for emails, addresses
                        // and websites.
                        if (contact.phoneNumbers == null) {
                            contact.phoneNumbers = mutableListOf()
                        }
                        contact.phoneNumbers?.add(phone)
                    }
                }
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                    val email = Email.fromCursor(cursor)
                    if (email != null) {
                        if (contact.emailAddresses == null) {
                            contact.emailAddresses = mutableListOf()
                        }
                        contact.emailAddresses?.add(email)
                    }
                }
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
                    val address = Address.fromCursor(cursor)
                    if (address != null) {
                        if (contact.addresses == null) {
                            contact.addresses = mutableListOf()
                        }
                        contact.addresses?.add(address)
                    }
                }
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                    // Each organization row replaces the company, null included, so the last one
                    // wins.
                    contact.company = cursor.getString(companyColumnIdx)
                }
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
                    // A later photo row overwrites both the thumbnail and the file id.
                    contact.thumbnailPhotoData = cursor.getBlob(contactThumbnailDataColumnIdx)
                    contact.displayPhotoFileId = if (cursor.isNull(contactDisplayPhotoFileIdColumnIdx)) null else cursor.getLong(contactDisplayPhotoFileIdColumnIdx)
                }
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE -> {
                    val website = Website.fromCursor(cursor)
                    if (website != null) {
                        if (contact.websites == null) {
                            contact.websites = mutableListOf()
                        }
                        contact.websites?.add(website)
                    }
                }
            }
        }

        val contacts = mutableListOf<Contact>()
        // sortedBy puts contacts with a null name first. Ties keep the HashMap's iteration order,
        // which is not defined.
        contacts.addAll(contactsMap.values.sortedBy { it.name })

        val message = {
            "getAndroidContactsFromCursor(): " + "Found ${contacts.size} contacts."
        }
        val logMessage = LogMessage(
            "Contacts",
            LogLevel.Verbose,
            message,
            null,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name
        )
        LCCLog.log(logMessage)

        return contacts
    }
}
