/*
 * Supplies the concrete AddressDatabase. It describes the address table's schema, creates and
 * drops that table, and checks an existing table against the expected shape. It also registers the
 * table with an InvalidationTracker so DAO flows react to writes. The DAO is built lazily on first
 * request and shared after that. No type-converter classes, auto-migration specs or migrations are
 * declared.
 */
package uk.co.obtenix.mybentley.navigation.address.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AddressDatabase_Impl : AddressDatabase() {
  /**
   * lazy builds one AddressDao_Impl on the first getAddressDao call and returns that same instance
   * on every later call.
   */
  private val _addressDao: Lazy<AddressDao_Impl> = lazy {
    AddressDao_Impl(this)
  }


  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The delegate's version 1 matches the @Database version. Its first hash string is the same
    // value that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "3aeb5a3fe0d09c32bc1ccd707db8ea4f", "b48dcbed2e8537e77bd494270ed97aee") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The address column is the primary key, so inserts with the same text keep replacing one
        // row. Both other columns are NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `address` (`address` TEXT NOT NULL, `resolvedAddress` TEXT NOT NULL, `lastAccess` INTEGER NOT NULL, PRIMARY KEY(`address`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3aeb5a3fe0d09c32bc1ccd707db8ea4f')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Removes the address table together with every cached address in it.
        connection.execSQL("DROP TABLE IF EXISTS `address`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Hands the opened connection to the invalidation tracker so that changes to the table can
        // be observed.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Builds the expected table description column by column and compares it with what
      // TableInfo.read finds on the connection. Any difference in names, types, nullability or
      // primary-key position returns false, with both descriptions in the message.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsAddress: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAddress.put("address", TableInfo.Column(
            name = "address",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = 1,
          ),
        )
        _columnsAddress.put("resolvedAddress", TableInfo.Column(
            name = "resolvedAddress",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = 1,
          ),
        )
        _columnsAddress.put("lastAccess", TableInfo.Column(
            name = "lastAccess",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = 1,
          ),
        )
        val _foreignKeysAddress: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesAddress: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoAddress: TableInfo = TableInfo(
          name = "address",
          columns = _columnsAddress,
          foreignKeys = _foreignKeysAddress,
          indices = _indicesAddress,
        )
        val _existingAddress: TableInfo = TableInfo.read(connection, "address")
        if (!_infoAddress.equals(_existingAddress)) {
          return ValidationResult(
            false,
            """
              |address(uk.co.obtenix.mybentley.navigation.address.data.model.Address).
              | Expected:
              |""".trimMargin() + _infoAddress + """

              | Found:
              |""".trimMargin() + _existingAddress,
          )
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the address table is tracked, with no shadow tables or views. This is the same table
    // name that observeAddress passes to createFlow.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "address")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val __typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // AddressDao maps to an empty list, since AddressDao_Impl.getEmpty returns nothing.
    __typeConvertersMap.put(AddressDao::class, AddressDao_Impl.getEmpty())
    return __typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val __autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return __autoMigrationSpecsSet
  }

  /**
   * Returns no migrations, so only schema version 1 is handled.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val __autoMigrations: MutableList<Migration> = mutableListOf()
    return __autoMigrations
  }

  public override fun getAddressDao(): AddressDao = _addressDao.value

  public override fun clearAllTables() {
    super.performClear(false, "address")
  }
}
