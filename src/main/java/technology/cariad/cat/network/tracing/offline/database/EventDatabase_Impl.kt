/*
 * Implements the Room database that holds only the `event` table. An open delegate creates, drops
 * and validates the schema at version 1, and the invalidation tracker watches `event`. The DAO is
 * built from this database the first time it is needed. Room calls the delegate hooks itself, and
 * onValidateSchema compares the live table with the expected layout.
 */
package technology.cariad.cat.network.tracing.offline.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import kotlin.reflect.KClass

import technology.cariad.cat.network.tracing.offline.dao.EventDao
import technology.cariad.cat.network.tracing.offline.dao.EventDao_Impl

@Suppress("ktlint", "ktlint:standard:argument-list-wrapping", "unchecked", "deprecation", "removal")
internal class EventDatabase_Impl : EventDatabase() {
  /**
   * The DAO is created once on first access and reused after that, so every caller shares one
   * insert adapter.
   */
  private val eventDaoLazy: Lazy<EventDao> = lazy {
    EventDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 plus two identity hashes; the first is the same value written into
    // room_master_table below, which Room compares to detect a schema that does not match.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "d9dfb9c7242ddd2a6d926b92b4445acd", "0b53aa02ed31bee8d6363080bc5d9873") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL and id is the primary key, matching the entity's non-null
        // properties and @PrimaryKey.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` TEXT NOT NULL, `eventType` TEXT NOT NULL, `payload` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `toadStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed row id 42 with OR REPLACE keeps exactly one identity row even if table
        // creation runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9dfb9c7242ddd2a6d926b92b4445acd')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `event`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This runs on every open so that change notifications for `event` reach observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before any migration runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsEvent: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The arguments are name, type, notNull, primary-key position (1 only for id, 0 for the
        // others), default value, and a final 1 that marks the column as declared by the entity.
        _columnsEvent.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsEvent.put("eventType", TableInfo.Column("eventType", "TEXT", true, 0, null, 1))
        _columnsEvent.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, 1))
        _columnsEvent.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        _columnsEvent.put("toadStamp", TableInfo.Column("toadStamp", "INTEGER", true, 0, null, 1))
        val _foreignKeysEvent: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesEvent: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoEvent: TableInfo = TableInfo("event", _columnsEvent, _foreignKeysEvent,
            _indicesEvent)
        val _existingEvent: TableInfo = TableInfo.read(connection, "event")
        // Any difference in columns, types, nullability, keys or indices fails validation, and the
        // message prints the expected and found layouts so the mismatch can be compared.
        if (!_infoEvent.equals(_existingEvent)) {
          return ValidationResult(false, """
              |event(technology.cariad.cat.network.tracing.offline.entities.EventEntity).
              | Expected:
              |${_infoEvent}
              | Found:
              |${_existingEvent}
              """.trimMargin())
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // No auto-migrations are declared, so the list stays empty.
    val _autoMigrations: MutableList<Migration> = ArrayList()
    return _autoMigrations
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    val _viewTables: MutableMap<String, Set<String>> = LinkedHashMap()
    // There are no shadow or view tables and only `event` is tracked, so writes to it invalidate
    // queries that observe it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "event")
  }

  public override fun clearAllTables() {
    // false states that there are no foreign keys to account for while `event` is emptied.
    super.performClear(false, "event")
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecs: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet()
    return _autoMigrationSpecs
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _daoMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    // Each DAO maps to the converters it needs; EventDao needs none, so its entry holds an empty
    // list.
    _daoMap.put(EventDao::class, EventDao_Impl.getRequiredConverters())
    return _daoMap
  }
}
