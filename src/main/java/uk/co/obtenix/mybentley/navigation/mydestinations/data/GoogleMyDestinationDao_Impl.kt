/*
 * Implements GoogleMyDestinationDao on a RoomDatabase by preparing SQL statements directly on
 * borrowed connections. Every method runs its work through performBlocking, marking SELECT queries
 * read-only and running writes inside a transaction. Each prepared statement is closed in a
 * finally block, so it is released even when reading a row throws. Rows are mapped from the
 * placeId text and the nullable rowId column into a fresh GoogleDestination. The two adapters
 * built in init hold the insert and delete SQL and bind an entity's fields to it.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination

@Suppress("ClassName", "LocalVariableName", "RemoveRedundantQualifierName", "NAME_SHADOWING")
public class GoogleMyDestinationDao_Impl(
  __db: RoomDatabase,
) : GoogleMyDestinationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfGoogleDestination: EntityInsertAdapter<GoogleDestination>

  private val __deleteAdapterOfGoogleDestination: EntityDeleteOrUpdateAdapter<GoogleDestination>
  init {
    this.__db = __db
    // Binds placeId to the first placeholder and rowId to the second; a null rowId is bound as SQL
    // NULL rather than skipped, which keeps the values aligned with the INSERT column list.
    this.__insertAdapterOfGoogleDestination = object : EntityInsertAdapter<GoogleDestination>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `googleDestinations` (`placeId`,`rowId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GoogleDestination) {
        statement.bindText(1, entity.placeId)
        val _tmpRowId: Long? = entity.rowId
        if (_tmpRowId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpRowId)
        }
      }
    }
    // Deletes by rowId alone. A null rowId binds NULL, and `rowId = NULL` matches no row in SQL,
    // so such an entity deletes nothing and delete returns 0.
    this.__deleteAdapterOfGoogleDestination = object : EntityDeleteOrUpdateAdapter<GoogleDestination>() {
      protected override fun createQuery(): String = "DELETE FROM `googleDestinations` WHERE `rowId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GoogleDestination) {
        val _tmpRowId: Long? = entity.rowId
        if (_tmpRowId == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpRowId)
        }
      }
    }
  }

  public override fun getAll(): List<GoogleDestination> {
    val _sql: String = "SELECT * from googleDestinations"
    // The two flags are read-only true and in-transaction false, as for every SELECT in this
    // class.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop; a missing column throws
        // instead of letting the loop read the wrong index.
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _result: MutableList<GoogleDestination> = mutableListOf<GoogleDestination>()
        // step moves to the next row and returns false after the last one, so an empty table
        // yields an empty list, never null.
        while (_stmt.step()) {
          val _item: GoogleDestination
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpRowId: Long?
          if (_stmt.isNull(_columnIndexOfRowId)) {
            _tmpRowId = null
          } else {
            _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          }
          _item = GoogleDestination().apply {
            placeId = _tmpPlaceId
            rowId = _tmpRowId
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun findByRowId(id: Long): GoogleDestination? {
    val _sql: String = "SELECT * from googleDestinations WHERE `rowId` = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered from 1, so the single id binds at index 1.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _result: GoogleDestination?
        if (_stmt.step()) {
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpRowId: Long?
          if (_stmt.isNull(_columnIndexOfRowId)) {
            _tmpRowId = null
          } else {
            _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          }
          _result = GoogleDestination().apply {
            placeId = _tmpPlaceId
            rowId = _tmpRowId
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun findByPlaceId(placeId: String): GoogleDestination? {
    val _sql: String = "SELECT * from googleDestinations WHERE `placeId` = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, placeId)
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _result: GoogleDestination?
        if (_stmt.step()) {
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpRowId: Long?
          if (_stmt.isNull(_columnIndexOfRowId)) {
            _tmpRowId = null
          } else {
            _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          }
          _result = GoogleDestination().apply {
            // The this. qualifier is needed because the placeId parameter would otherwise take
            // precedence over the entity property inside apply.
            this.placeId = _tmpPlaceId
            this.rowId = _tmpRowId
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun existsByPlaceId(placeId: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT * FROM googleDestinations WHERE `placeId` = ?)"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, placeId)
        val _result: Boolean
        // EXISTS always returns exactly one row holding 0 or 1, read from column 0; any nonzero
        // value means a match, and the no-row branch falls back to false.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction; insertAndReturnId returns the rowid of the inserted row, with any
   * conflicting row already replaced.
   */
  public override fun insert(destination: GoogleDestination): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfGoogleDestination.insertAndReturnId(_connection, destination)
  }

  public override fun deleteAll(): Int {
    val _sql: String = "DELETE from googleDestinations"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // step runs the DELETE once, and getTotalChangedRows then reports how many rows it
        // removed, for example 3 for a three-row table.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun count(): Int {
    val _sql: String = "SELECT COUNT(*) from googleDestinations"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) always yields one row, with the count in column 0.
        _stmt.step()
        _stmt.getLong(0).toInt()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun delete(destination: GoogleDestination): Int = performBlocking(__db, false, true) { _connection ->
    var _result: Int = 0
    _result += __deleteAdapterOfGoogleDestination.handle(_connection, destination)
    _result
  }

  public override fun deleteByPlaceId(placeId: String): Int {
    val _sql: String = "DELETE FROM googleDestinations WHERE `placeId` = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, placeId)
        // Returns 0 when no row has the given placeId.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because the queries above read and bind only text and integer
     * columns.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
