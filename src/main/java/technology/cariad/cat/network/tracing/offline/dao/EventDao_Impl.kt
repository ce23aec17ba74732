/*
 * Writes EventEntity rows into the `event` table for Room. The constructor keeps the database and
 * builds one insert adapter whose query and bind method together turn an entity into one INSERT
 * statement. The companion reports no type converters, and the database's converter map reads that
 * list.
 */
package technology.cariad.cat.network.tracing.offline.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass

import technology.cariad.cat.network.tracing.offline.entities.EventEntity

@Suppress("ktlint", "ktlint:standard:argument-list-wrapping", "unchecked", "deprecation", "removal")
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEventEntity: EntityInsertAdapter<EventEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfEventEntity = object : EntityInsertAdapter<EventEntity>() {
      // OR ABORT makes inserting an id that already exists fail instead of replacing the row,
      // because id is the primary key.
      override fun createQuery(): String =
          "INSERT OR ABORT INTO `event` (`id`,`eventType`,`payload`,`timestamp`,`toadStamp`) VALUES (?,?,?,?,?)"

      override fun bind(statement: SQLiteStatement, entity: EventEntity) {
        // Bind indices are 1-based and follow the column order in the query, so reordering either
        // side would put values in the wrong columns.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.eventType)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.timestamp)
        statement.bindLong(5, entity.toadStamp)
      }
    }
  }

  @Suppress("UNCHECKED_CAST", "USELESS_CAST")
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
