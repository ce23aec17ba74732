/*
 * Supplies a database over three destination tables: an open delegate whose callbacks create, drop
 * and check those tables against fixed column descriptions, an invalidation tracker over the same
 * three names, empty migration and spec collections, and a map from each DAO interface to the
 * converters its implementation reports. The three DAO implementations are built lazily, each
 * receiving this instance, and are handed out through the accessor overrides at the end. The table
 * names in the create SQL, the validation blocks and the tracker must stay in step, or validation
 * fails or a table goes untracked.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class MyDestinationDatabase_Impl : MyDestinationDatabase() {
  /**
   * Built on the first googleDao() call and then reused; Kotlin's default lazy mode synchronizes
   * that first initialization, so concurrent callers share one instance.
   */
  private val googleDao = lazy {
    GoogleMyDestinationDao_Impl(this)
  }


  /**
   * Same lazy, single-instance pattern, backing otherDao().
   */
  private val otherDao = lazy {
    OtherMyDestinationDao_Impl(this)
  }


  /**
   * Same lazy, single-instance pattern, backing poiSyncDao().
   */
  private val poiSyncDao = lazy {
    PoiSyncDestinationDao_Impl(this)
  }


  override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string here is the same literal that a writes into room_master_table, so the
    // stored identity and the delegate's identity agree; changing one without the other breaks
    // that match.
    val _openDelegate = object : RoomOpenDelegate(4, "b24199173780002251fe408d82aed459", "db64ae8ce6350a2bf5a3f84b69bb0e2b") {
      override fun createAllTables(connection: SQLiteConnection) {
        // googleDestinations and otherDestinations key on an autoincrementing rowId, so an insert
        // with a null rowId lets SQLite assign the next id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `googleDestinations` (`placeId` TEXT NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `otherDestinations` (`title` TEXT NOT NULL, `lat` REAL NOT NULL, `long` REAL NOT NULL, `streetName` TEXT, `zip` TEXT, `city` TEXT, `country` TEXT, `formattedAddress` TEXT, `uniqueId` TEXT NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT)")
        // Unlike the other two tables, this one keys on the text uniqueId and keeps rowId as a
        // plain nullable integer, so a repeated uniqueId conflicts on insert while rowId values
        // may repeat or be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `poiSyncDestinations` (`uniqueId` TEXT NOT NULL, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `long` REAL NOT NULL, `streetName` TEXT, `zip` TEXT, `city` TEXT, `country` TEXT, `formattedAddress` TEXT, `location` TEXT NOT NULL, `foreignPlaceId` TEXT, `rowId` INTEGER, PRIMARY KEY(`uniqueId`))")
        // IF NOT EXISTS plus INSERT OR REPLACE make these steps safe to rerun: the single row with
        // id 42 is overwritten rather than duplicated.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b24199173780002251fe408d82aed459')")
      }

      // Drops only the three entity tables; room_master_table is left in place.
      override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `googleDestinations`")
        connection.execSQL("DROP TABLE IF EXISTS `otherDestinations`")
        connection.execSQL("DROP TABLE IF EXISTS `poiSyncDestinations`")
      }

      override fun onCreate(connection: SQLiteConnection) {
      }

      // Passes the connection on to this database's internalInitInvalidationTracker and does nothing else.
      override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      override fun onPreMigrate(connection: SQLiteConnection) {
      }

      override fun onPostMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Checks the tables in order googleDestinations, otherDestinations, poiSyncDestinations, and
      // returns a failed result naming the first mismatching table with its expected and found
      // descriptions; later tables are not checked once one fails, and success needs all three to
      // match.
      override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsGoogleDestinations = mutableMapOf<String, TableInfo.Column>()
        // Column arguments are name, type, not-null flag, primary-key position (0 means not in the
        // key), default value and origin; placeId is NOT NULL so its flag is true, and rowId sits
        // at key position 1.
        _columnsGoogleDestinations.put("placeId", TableInfo.Column("placeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGoogleDestinations.put("rowId", TableInfo.Column("rowId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the expected table declares no foreign keys and no indices.
        val _foreignKeysGoogleDestinations = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesGoogleDestinations = mutableSetOf<TableInfo.Index>()
        val _infoGoogleDestinations = TableInfo("googleDestinations", _columnsGoogleDestinations, _foreignKeysGoogleDestinations, _indicesGoogleDestinations)
        // Reads the table's actual shape from the live connection so it can be compared with the
        // description built above.
        val _existingGoogleDestinations = TableInfo.read(connection, "googleDestinations")
        if (!_infoGoogleDestinations.equals(_existingGoogleDestinations)) {
          return ValidationResult(false, "googleDestinations(uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination).\n Expected:\n${_infoGoogleDestinations}\n Found:\n${_existingGoogleDestinations}")
        }
        val _columnsOtherDestinations = mutableMapOf<String, TableInfo.Column>()
        _columnsOtherDestinations.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("lat", TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("long", TableInfo.Column("long", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("streetName", TableInfo.Column("streetName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("zip", TableInfo.Column("zip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("city", TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("country", TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("formattedAddress", TableInfo.Column("formattedAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("uniqueId", TableInfo.Column("uniqueId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOtherDestinations.put("rowId", TableInfo.Column("rowId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOtherDestinations = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesOtherDestinations = mutableSetOf<TableInfo.Index>()
        val _infoOtherDestinations = TableInfo("otherDestinations", _columnsOtherDestinations, _foreignKeysOtherDestinations, _indicesOtherDestinations)
        val _existingOtherDestinations = TableInfo.read(connection, "otherDestinations")
        if (!_infoOtherDestinations.equals(_existingOtherDestinations)) {
          return ValidationResult(false, "otherDestinations(uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination).\n Expected:\n${_infoOtherDestinations}\n Found:\n${_existingOtherDestinations}")
        }
        val _columnsPoiSyncDestinations = mutableMapOf<String, TableInfo.Column>()
        // Here uniqueId takes key position 1 and rowId position 0, mirroring PRIMARY KEY(uniqueId)
        // in the create SQL; swapping them would fail validation against a table made by that SQL.
        _columnsPoiSyncDestinations.put("uniqueId", TableInfo.Column("uniqueId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("lat", TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("long", TableInfo.Column("long", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("streetName", TableInfo.Column("streetName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("zip", TableInfo.Column("zip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("city", TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("country", TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("formattedAddress", TableInfo.Column("formattedAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("location", TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoiSyncDestinations.put("foreignPlaceId", TableInfo.Column("foreignPlaceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // rowId is nullable and outside the key, unlike its autoincrement counterpart in the other
        // two tables.
        _columnsPoiSyncDestinations.put("rowId", TableInfo.Column("rowId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPoiSyncDestinations = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesPoiSyncDestinations = mutableSetOf<TableInfo.Index>()
        val _infoPoiSyncDestinations = TableInfo("poiSyncDestinations", _columnsPoiSyncDestinations, _foreignKeysPoiSyncDestinations, _indicesPoiSyncDestinations)
        val _existingPoiSyncDestinations = TableInfo.read(connection, "poiSyncDestinations")
        if (!_infoPoiSyncDestinations.equals(_existingPoiSyncDestinations)) {
          return ValidationResult(false, "poiSyncDestinations(uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination).\n Expected:\n${_infoPoiSyncDestinations}\n Found:\n${_existingPoiSyncDestinations}")
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Returns a new empty list whatever specs are passed in, so no automatic migrations are
   * supplied.
   */
  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrationList = mutableListOf<Migration>()
    return _autoMigrationList
  }

  /**
   * Shadow-table and view maps are empty; the three names given are the tables whose changes are
   * tracked and must match those created in a.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap = mutableMapOf<String, String>()
    return InvalidationTracker(this, _shadowTablesMap, mutableMapOf(), "googleDestinations", "otherDestinations", "poiSyncDestinations")
  }

  /**
   * Returns an empty set: no auto-migration spec classes are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Each DAO interface maps to the converter classes its implementation's getRequiredConverters
   * reports; the three keys match the three lazy DAO fields.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap.put(GoogleMyDestinationDao::class, GoogleMyDestinationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OtherMyDestinationDao::class, OtherMyDestinationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PoiSyncDestinationDao::class, PoiSyncDestinationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Reading value triggers the lazy construction on the first call and returns the cached instance
   * afterwards.
   */
  override fun googleDao(): GoogleMyDestinationDao = googleDao.value

  override fun otherDao(): OtherMyDestinationDao = otherDao.value

  override fun poiSyncDao(): PoiSyncDestinationDao = poiSyncDao.value

  public override fun clearAllTables() {
    super.performClear(false, "googleDestinations", "otherDestinations", "poiSyncDestinations")
  }
}
