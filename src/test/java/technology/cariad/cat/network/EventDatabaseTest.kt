/*
 * Inserts one event row through a first Room instance and closes it. A second instance then opens
 * the same file and reads the row back with raw SQL, so the stored values must survive reopening
 * the database.
 */
package technology.cariad.cat.network

import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.network.tracing.offline.database.EventDatabase

@RunWith(RobolectricTestRunner::class)
class EventDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each call opens the same events.db file. Main-thread queries are allowed because the test
     * queries from its own thread.
     */
    private fun open() = Room.databaseBuilder(context, EventDatabase::class.java, "events.db").allowMainThreadQueries().build()

    @Test
    fun storedEventsAreReadBackAfterTheSchemaIsValidatedOnReopen() {
        open().apply {
            // Raw SQL with bound arguments writes straight to the event table, without a DAO.
            openHelper.writableDatabase.execSQL(
                "INSERT INTO event (id, eventType, payload, timestamp, toadStamp) VALUES (?, ?, ?, ?, ?)",
                arrayOf<Any>("e1", "request", "{\"path\":\"/vehicles\"}", 1_700_000_000_000L, 5L)
            )
            close()
        }

        val db = open()
        // Columns come back in SELECT order: eventType, payload, then timestamp.
        db.openHelper.readableDatabase.query("SELECT eventType, payload, timestamp FROM event WHERE id = ?", arrayOf("e1")).use {
            it.moveToFirst()
            assertEquals("request", it.getString(0))
            assertEquals("{\"path\":\"/vehicles\"}", it.getString(1))
            assertEquals(1_700_000_000_000L, it.getLong(2))
        }
        db.close()
    }
}
