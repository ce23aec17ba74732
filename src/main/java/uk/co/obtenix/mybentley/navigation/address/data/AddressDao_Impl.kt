/*
 * Implements AddressDao against a RoomDatabase with explicitly bound SQL statements. Inserts pass
 * each Address through AddressConverters, turning resolvedAddress into JSON text and lastAccess
 * into epoch seconds; reads reverse those conversions. observeAddress wraps its query in a Flow
 * tied to the address table. The insert and the delete run as blocking writes inside a
 * transaction.
 */
package uk.co.obtenix.mybentley.navigation.address.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import java.time.Instant
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import technology.cariad.cat.geokit.ResolvedAddress
import uk.co.obtenix.mybentley.navigation.address.data.model.Address

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AddressDao_Impl(
    __db: RoomDatabase,
) : AddressDao {
  private val converters: AddressConverters = AddressConverters()

  private val __db: RoomDatabase

  private val __insertAdapterOfAddress: EntityInsertAdapter<Address>

  init {
    this.__db = __db
    // The statement lists columns in the order address, resolvedAddress, lastAccess, so bind must
    // use the matching 1-based positions 1, 2 and 3. INSERT OR REPLACE makes a row whose address
    // already exists overwrite the old one.
    this.__insertAdapterOfAddress = object : EntityInsertAdapter<Address>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `address` (`address`,`resolvedAddress`,`lastAccess`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Address) {
        statement.bindText(1, entity.address)
        val _tmpResolvedAddress: String? = converters.resolvedAddressToJson(entity.resolvedAddress)
        // A null converter result takes a separate branch for position 2 instead of going through
        // bindText.
        if (_tmpResolvedAddress == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpResolvedAddress)
        }
        statement.bindLong(3, converters.instantToEpochSecond(entity.lastAccess))
      }
    }
  }

  /**
   * Passes false and true to performBlocking, making the whole list one transactional,
   * non-read-only write, so the batch commits as a unit.
   */
  public override fun insertAddresses(addresses: List<Address>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAddress.insert(_connection, addresses)
  }

  public override fun observeAddress(address: String): Flow<Address?> {
    val _sql: String = "SELECT * FROM address WHERE address = ?"
    // createFlow runs this block again whenever the address table is reported as changed.
    // Subscribers therefore see the row as it stands after each insert or delete.
    return createFlow(__db, false, arrayOf("address")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, address)
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfResolvedAddress: Int = getColumnIndexOrThrow(_stmt, "resolvedAddress")
        val _columnIndexOfLastAccess: Int = getColumnIndexOrThrow(_stmt, "lastAccess")
        // address is the primary key, so at most one row matches and the result is either one
        // Address or null.
        val _result: Address?
        if (_stmt.step()) {
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpResolvedAddress: ResolvedAddress?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfResolvedAddress)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfResolvedAddress)
          }
          // The JSON text is parsed back through the converter. A NULL column or a null conversion
          // result throws here instead of building an Address without a resolved address.
          _tmpResolvedAddress = converters.jsonToResolvedAddress(_tmp)
          if (_tmpResolvedAddress == null) {
            error("Expected NON-NULL 'technology.cariad.cat.geokit.ResolvedAddress', but it was NULL.")
          }
          val _tmpLastAccess: Long
          _tmpLastAccess = _stmt.getLong(_columnIndexOfLastAccess)
          _result = Address(
            address = _tmpAddress,
            resolvedAddress = _tmpResolvedAddress,
            lastAccess = converters.epochSecondToInstant(_tmpLastAccess),
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteAddressesAccessedBefore(lastAccess: Instant): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM address WHERE lastAccess <= ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The cutoff is cut to whole seconds, the same way lastAccess values were stored.
      _stmt.bindLong(_argIndex, converters.instantToEpochSecond(lastAccess))
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }



  /**
   * getEmpty supplies the empty list of converter classes that AddressDatabase_Impl registers for
   * AddressDao.
   */
  public companion object {
    public fun getEmpty(): List<KClass<*>> = emptyList()
  }
}
