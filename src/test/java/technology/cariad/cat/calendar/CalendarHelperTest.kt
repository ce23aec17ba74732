/*
 * Tests CalendarHelper.loadCalendarEvents against a content provider registered for the calendar
 * authority and backed by an in-memory SQLite Instances table. That table runs whatever
 * projection, selection and sort order the helper sends. Six rows cover a future event whose begin
 * has extra milliseconds, two occurrences of one repeating event, an all-day event, a past event
 * and a hidden one. The tests check which rows come back, their order, and how the expand and
 * all-day flags thin the list.
 */
package technology.cariad.cat.calendar

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract.Instances
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalendarHelperTest {
    /** Stand-in for the device's calendar provider: an Instances table that runs the query's SQL. */
    class FakeCalendarProvider : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database that lives as long as the
         * provider. Column names come from CalendarContract.Instances, so the helper's projection
         * and selection resolve against them.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
            execSQL(
                "CREATE TABLE instances (${Instances.EVENT_ID} INTEGER, ${Instances.TITLE} TEXT, ${Instances.DESCRIPTION} TEXT, " +
                    "${Instances.BEGIN} INTEGER, ${Instances.END} INTEGER, ${Instances.EVENT_LOCATION} TEXT, ${Instances.ALL_DAY} INTEGER, " +
                    "${Instances.CALENDAR_COLOR} INTEGER, ${Instances.ORGANIZER} TEXT, ${Instances.ORIGINAL_ID} TEXT, " +
                    "${Instances.CALENDAR_DISPLAY_NAME} TEXT, ${Instances.CALENDAR_ID} TEXT, ${Instances.HAS_ATTENDEE_DATA} INTEGER, " +
                    "${Instances.VISIBLE} INTEGER, ${Instances.SELF_ATTENDEE_STATUS} INTEGER)"
            )
        }
        override fun onCreate() = true
        /**
         * Ignores the URI and hands the helper's arguments straight to SQLite, so its filtering
         * and ordering are really executed.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
            db.query("instances", projection, selection, args, null, null, sortOrder)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * A fixed instant that every row is placed relative to. The loaded range runs from here to 365
     * days later.
     */
    private val now = Instant.parse("2026-03-10T10:00:00Z")
    private lateinit var provider: FakeCalendarProvider

    /**
     * Fills only the columns the rows need, so ORGANIZER, ORIGINAL_ID and CALENDAR_DISPLAY_NAME
     * stay NULL.
     */
    private fun add(id: Long, title: String, begin: Instant, end: Instant, allDay: Boolean = false, visible: Boolean = true) {
        provider.db.insert("instances", null, ContentValues().apply {
            put(Instances.EVENT_ID, id); put(Instances.TITLE, title)
            put(Instances.BEGIN, begin.toEpochMilli()); put(Instances.END, end.toEpochMilli())
            put(Instances.EVENT_LOCATION, "Crewe"); put(Instances.ALL_DAY, if (allDay) 1 else 0)
            put(Instances.CALENDAR_COLOR, 0xFF0000); put(Instances.CALENDAR_ID, "7")
            put(Instances.HAS_ATTENDEE_DATA, 0); put(Instances.VISIBLE, if (visible) 1 else 0)
            put(Instances.SELF_ATTENDEE_STATUS, 1)
        })
    }

    @Before
    fun setUp() {
        // Registering under the calendar authority routes the helper's queries through the
        // application context to this provider.
        provider = Robolectric.setupContentProvider(FakeCalendarProvider::class.java, "com.android.calendar")
        // Begins 123 ms after an exact hour. The first test expects the loaded begin without those
        // milliseconds.
        add(1, "service", now.plus(2, ChronoUnit.DAYS).plusMillis(123), now.plus(2, ChronoUnit.DAYS).plus(1, ChronoUnit.HOURS))
        // Event id 2 appears twice, one and eight days out, as two occurrences of one repeating
        // event.
        add(2, "weekly", now.plus(1, ChronoUnit.DAYS), now.plus(1, ChronoUnit.DAYS).plus(1, ChronoUnit.HOURS))
        add(2, "weekly", now.plus(8, ChronoUnit.DAYS), now.plus(8, ChronoUnit.DAYS).plus(1, ChronoUnit.HOURS))
        // An all-day event inside the range, starting at midnight UTC.
        add(3, "holiday", Instant.parse("2026-03-15T00:00:00Z"), Instant.parse("2026-03-16T00:00:00Z"), allDay = true)
        // Ends before now, so it lies outside the range.
        add(4, "past", now.minus(3, ChronoUnit.DAYS), now.minus(2, ChronoUnit.DAYS))
        // Lies inside the range but has VISIBLE = 0, so it is expected to be left out.
        add(5, "hidden", now.plus(1, ChronoUnit.HOURS), now.plus(2, ChronoUnit.HOURS), visible = false)
    }

    private fun load(expand: Boolean, allDay: Boolean) = CalendarHelper.loadCalendarEvents(
        RuntimeEnvironment.getApplication(), now..now.plus(365, ChronoUnit.DAYS), expand, allDay
    )

    @Test
    fun readsTheVisibleOccurrencesOfTheRangeInOrderOfBegin() {
        val events = load(expand = true, allDay = true)

        // In order of begin: weekly at +1 d, service at +2 d, holiday on 03-15 (+4 d 14 h), weekly
        // again at +8 d. The past and hidden rows are absent.
        assertEquals(listOf(2L, 1L, 3L, 2L), events.map { it.id })
        val service = events[1]
        assertEquals(now.plus(2, ChronoUnit.DAYS).toEpochMilli(), service.begin)
        assertEquals("Crewe", service.location)
        assertEquals("7", service.calendarID)
    }

    @Test
    fun allDayEventsAndRepeatedOccurrencesCanBeLeftOut() {
        // With all-day off, the holiday (id 3) drops out. With expand off, only the first
        // occurrence of event 2 remains.
        assertEquals(listOf(2L, 1L, 2L), load(expand = true, allDay = false).map { it.id })
        assertEquals(listOf(2L, 1L, 3L), load(expand = false, allDay = true).map { it.id })
    }
}
