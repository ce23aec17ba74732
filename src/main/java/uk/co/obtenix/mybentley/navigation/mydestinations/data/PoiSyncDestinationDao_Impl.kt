/*
 * Stores PoiSyncDestination rows in the poiSyncDestinations table through Room, keyed by uniqueId.
 * The constructor builds two adapters: an INSERT OR REPLACE adapter that writes all twelve
 * columns, and a delete adapter that matches on uniqueId. Each public method runs its SQL through
 * performBlocking on the given database. The two queries run read-only without a transaction;
 * insert and delete run as writes inside a transaction. The location object is stored as JSON
 * text, written with MyDestinationConverter.toJson and read back with fromJson, so a stored
 * location that does not convert back makes getByUniqueId throw.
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

import technology.cariad.cat.hereconnector.Location

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class PoiSyncDestinationDao_Impl(
  __db: RoomDatabase,
) : PoiSyncDestinationDao {
  /**
   * Every method opens its connection from this database; it is held for the life of the object.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call.
   */
  private val __insertAdapterOfPoiSyncDestination: EntityInsertAdapter<PoiSyncDestination>

  /**
   * Matches rows on uniqueId alone, so the other fields of the entity passed to it have no effect
   * on which row it selects.
   */
  private val __deleteAdapterOfPoiSyncDestination: EntityDeleteOrUpdateAdapter<PoiSyncDestination>
  init {
    this.__db = __db
    this.__insertAdapterOfPoiSyncDestination = object : EntityInsertAdapter<PoiSyncDestination>() {
      // OR REPLACE means a row that breaks a uniqueness constraint, for example a repeated
      // uniqueId if that column is keyed, is written over the old row instead of making the insert
      // fail.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `poiSyncDestinations` (`uniqueId`,`title`,`lat`,`long`,`streetName`,`zip`,`city`,`country`,`formattedAddress`,`location`,`foreignPlaceId`,`rowId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 12 in the order of the column list above. uniqueId, title, lat and
      // long are always bound as values, and every nullable field is bound as SQL NULL when it is
      // null.
      protected override fun bind(statement: SQLiteStatement, entity: PoiSyncDestination) {
        statement.bindText(1, entity.uniqueId)
        statement.bindText(2, entity.title)
        statement.bindDouble(3, entity.latitude)
        statement.bindDouble(4, entity.longitude)
        val _tmpStreetName: String? = entity.streetName
        if (_tmpStreetName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpStreetName)
        }
        val _tmpPostalCode: String? = entity.postalCode
        if (_tmpPostalCode == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPostalCode)
        }
        val _tmpCity: String? = entity.city
        if (_tmpCity == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCity)
        }
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCountry)
        }
        val _tmpFormattedAddress: String? = entity.formattedAddress
        if (_tmpFormattedAddress == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpFormattedAddress)
        }
        // The location is always turned into JSON text and bound, so column 10 is never NULL after
        // an insert. getByUniqueId depends on this when it reads the column back without a null
        // check.
        val _tmp: String = MyDestinationConverter.toJson(entity.location)
        statement.bindText(10, _tmp)
        // The poiType field is written to the foreignPlaceId column, and getByUniqueId reads it
        // back from that same column.
        val _tmpPoiType: String? = entity.poiType
        if (_tmpPoiType == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPoiType)
        }
        // A null rowId is stored as NULL rather than as zero.
        val _tmpRowId: Long? = entity.rowId
        if (_tmpRowId == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRowId)
        }
      }
    }
    this.__deleteAdapterOfPoiSyncDestination = object :
        EntityDeleteOrUpdateAdapter<PoiSyncDestination>() {
      protected override fun createQuery(): String =
          "DELETE FROM `poiSyncDestinations` WHERE `uniqueId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PoiSyncDestination) {
        statement.bindText(1, entity.uniqueId)
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the row id that insertAndReturnId reports for
   * the written row.
   */
  public override fun insert(destination: PoiSyncDestination): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPoiSyncDestination.insertAndReturnId(_connection, destination)
  }

  public override fun getByUniqueId(uniqueId: String): PoiSyncDestination? {
    val _sql: String = "SELECT * from poiSyncDestinations WHERE `uniqueId` = ?"
    // The flags mark this as a read-only call with no transaction.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uniqueId)
        // Column positions are looked up by name before any row is stepped, so the column order
        // returned by SELECT * does not matter.
        val _columnIndexOfUniqueId: Int = getColumnIndexOrThrow(_stmt, "uniqueId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "long")
        val _columnIndexOfStreetName: Int = getColumnIndexOrThrow(_stmt, "streetName")
        val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_stmt, "zip")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfFormattedAddress: Int = getColumnIndexOrThrow(_stmt, "formattedAddress")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPoiType: Int = getColumnIndexOrThrow(_stmt, "foreignPlaceId")
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _result: PoiSyncDestination?
        if (_stmt.step()) {
          val _tmpUniqueId: String
          _tmpUniqueId = _stmt.getText(_columnIndexOfUniqueId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpStreetName: String?
          if (_stmt.isNull(_columnIndexOfStreetName)) {
            _tmpStreetName = null
          } else {
            _tmpStreetName = _stmt.getText(_columnIndexOfStreetName)
          }
          val _tmpPostalCode: String?
          if (_stmt.isNull(_columnIndexOfPostalCode)) {
            _tmpPostalCode = null
          } else {
            _tmpPostalCode = _stmt.getText(_columnIndexOfPostalCode)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          val _tmpFormattedAddress: String?
          if (_stmt.isNull(_columnIndexOfFormattedAddress)) {
            _tmpFormattedAddress = null
          } else {
            _tmpFormattedAddress = _stmt.getText(_columnIndexOfFormattedAddress)
          }
          val _tmpLocation: Location
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfLocation)
          // fromJson returns a nullable Location. When it gives null, error() throws an
          // IllegalStateException, so such a row fails the whole call instead of returning null.
          val _tmp_1: Location? = MyDestinationConverter.fromJson(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'technology.cariad.cat.hereconnector.Location', but it was NULL.")
          } else {
            _tmpLocation = _tmp_1
          }
          val _tmpPoiType: String?
          if (_stmt.isNull(_columnIndexOfPoiType)) {
            _tmpPoiType = null
          } else {
            _tmpPoiType = _stmt.getText(_columnIndexOfPoiType)
          }
          val _tmpRowId: Long?
          if (_stmt.isNull(_columnIndexOfRowId)) {
            _tmpRowId = null
          } else {
            _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          }
          // The object is built with the no-argument constructor, then filled by setting its
          // properties.
          _result = PoiSyncDestination().also {
            it.uniqueId = _tmpUniqueId
            it.title = _tmpTitle
            it.latitude = _tmpLatitude
            it.longitude = _tmpLongitude
            it.streetName = _tmpStreetName
            it.postalCode = _tmpPostalCode
            it.city = _tmpCity
            it.country = _tmpCountry
            it.formattedAddress = _tmpFormattedAddress
            it.location = _tmpLocation
            it.poiType = _tmpPoiType
            it.rowId = _tmpRowId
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

  /**
   * Deletes through raw SQL rather than the delete adapter, and returns how many rows were
   * removed: 1 when one row matched, 0 when none did.
   */
  public override fun deleteByUniqueId(uniqueID: String): Int {
    val _sql: String = "DELETE FROM poiSyncDestinations WHERE `uniqueId` = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uniqueID)
        _stmt.step()
        // The count is read on the same connection right after step, so it reflects this DELETE
        // and not an earlier statement.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun existsByUniqueId(id: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT * FROM poiSyncDestinations WHERE `uniqueId` = ?)"
    // Read-only and with no transaction, just like getByUniqueId.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Boolean
        // EXISTS always returns one row holding 0 or 1. A match gives 1, which is not 0, so the
        // result is true.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          // This branch covers a query that returns no row at all; the method then reports false.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
