/*
 * Data access for the otherDestinations table: each method borrows a connection through
 * performBlocking, prepares one SQL statement, binds its arguments, steps it and closes it in a
 * finally block. Reads run read-only outside a transaction and map each row column by column into
 * a new OtherDestination, turning SQL NULL into Kotlin null for the optional address fields and
 * rowId. Writes run inside a transaction and either go through the two adapters built once in init
 * or run a DELETE directly and report the changed-row count. The only state is the database and
 * the two adapters, which every call reuses.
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
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination

/**
 * Implements OtherMyDestinationDao against a RoomDatabase; all three fields are val, so nothing
 * changes after construction and one instance can serve repeated calls.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class OtherMyDestinationDao_Impl(
    __db: RoomDatabase,
) : OtherMyDestinationDao {
    /**
     * Every method passes this database to performBlocking to get its connection; init assigns it
     * from the constructor parameter of the same name.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and writes all ten columns with INSERT OR REPLACE, so a row that clashes
     * on a primary key or unique constraint is replaced instead of raising a constraint error.
     */
    private val insertAdapter: EntityInsertAdapter<OtherDestination>

    /**
     * Built once in init; it deletes the row whose rowId equals the entity's rowId.
     */
    private val deleteAdapter: EntityDeleteOrUpdateAdapter<OtherDestination>
    /**
     * Returns the id SQLite reports for the inserted or replacing row; the insert runs inside a
     * write transaction.
     */
    override fun insert(destination: OtherDestination): Long = performBlocking(__db, isReadOnly = false, inTransaction = true) { _connection ->
        insertAdapter.insertAndReturnId(_connection, destination)
    }

    override fun delete(destination: OtherDestination): Int = performBlocking(__db, isReadOnly = false, inTransaction = true) { _connection ->
        deleteAdapter.handle(_connection, destination)
    }

    /**
     * Looks up rows by rowId, but only the first row the statement yields is mapped; null means no
     * row matched.
     */
    override fun getById(id: Long): OtherDestination? = performBlocking(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _sql: String = "SELECT * from otherDestinations WHERE `rowId` = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        // The finally block closes the prepared statement even when binding or reading throws, so
        // the connection is not left holding it.
        try {
            // SQLite numbers parameters from 1, so the single ? is index 1.
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, id)
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            // The coordinate properties map to the lat and long columns, and postalCode below maps
            // to zip, so column names differ from property names here.
            val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "lat")
            val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "long")
            val _columnIndexOfStreetName: Int = getColumnIndexOrThrow(_stmt, "streetName")
            val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_stmt, "zip")
            val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
            val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
            val _columnIndexOfFormattedAddress: Int = getColumnIndexOrThrow(_stmt, "formattedAddress")
            val _columnIndexOfUniqueId: Int = getColumnIndexOrThrow(_stmt, "uniqueId")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "rowId")
            // Declared without a value and assigned exactly once in each branch below, which the
            // compiler enforces.
            val _result: OtherDestination?
            if (_stmt.step()) {
                val _tmpTitle: String
                // Title is read without a null check, so this mapping relies on the column never
                // holding NULL; uniqueId is read the same way.
                _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                val _tmpLatitude: Double
                _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
                val _tmpLongitude: Double
                _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
                // Optional columns are tested with isNull first so that SQL NULL becomes Kotlin
                // null instead of being read as a value; the same pattern repeats for postal code,
                // city, country and formatted address.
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
                val _tmpUniqueId: String
                _tmpUniqueId = _stmt.getText(_columnIndexOfUniqueId)
                // RowId is nullable on the entity, so a NULL column yields a null id rather than
                // being read as a number.
                val _tmpId: Long?
                if (_stmt.isNull(_columnIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                }
                // Builds the entity with its no-argument constructor and then assigns every
                // property, so any defaults in OtherDestination are overwritten by the row's data.
                _result =
                    OtherDestination().apply {
                        title = _tmpTitle
                        latitude = _tmpLatitude
                        longitude = _tmpLongitude
                        streetName = _tmpStreetName
                        postalCode = _tmpPostalCode
                        city = _tmpCity
                        country = _tmpCountry
                        formattedAddress = _tmpFormattedAddress
                        uniqueId = _tmpUniqueId
                        rowId = _tmpId
                    }
            } else {
                _result = null
            }
            // The labelled return makes the value the lambda's result, which performBlocking
            // passes back to the caller.
            return@performBlocking _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns every row in the order SQLite yields them, which the query does not fix because it
     * has no ORDER BY; an empty table gives an empty list, never null.
     */
    override fun getAll(): List<OtherDestination> = performBlocking(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _sql: String = "SELECT * from otherDestinations"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "lat")
            val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "long")
            val _columnIndexOfStreetName: Int = getColumnIndexOrThrow(_stmt, "streetName")
            val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_stmt, "zip")
            val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
            val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
            val _columnIndexOfFormattedAddress: Int = getColumnIndexOrThrow(_stmt, "formattedAddress")
            val _columnIndexOfUniqueId: Int = getColumnIndexOrThrow(_stmt, "uniqueId")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "rowId")
            // A new ArrayList is created on each call, so every caller gets its own list.
            val _result: MutableList<OtherDestination> = ArrayList<OtherDestination>()
            // Each step advances one row, and the loop ends when step returns false after the last
            // row.
            while (_stmt.step()) {
                val _item: OtherDestination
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
                val _tmpUniqueId: String
                _tmpUniqueId = _stmt.getText(_columnIndexOfUniqueId)
                val _tmpId: Long?
                if (_stmt.isNull(_columnIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                }
                _item =
                    OtherDestination().apply {
                        title = _tmpTitle
                        latitude = _tmpLatitude
                        longitude = _tmpLongitude
                        streetName = _tmpStreetName
                        postalCode = _tmpPostalCode
                        city = _tmpCity
                        country = _tmpCountry
                        formattedAddress = _tmpFormattedAddress
                        uniqueId = _tmpUniqueId
                        rowId = _tmpId
                    }
                _result.add(_item)
            }
            return@performBlocking _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Uses the same mapping as getById but matches on the uniqueId text column; if several rows
     * share a uniqueId, only the first one returned is mapped.
     */
    override fun getByUniqueId(uniqueId: String): OtherDestination? = performBlocking(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _sql: String = "SELECT * from otherDestinations WHERE `uniqueId` = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, uniqueId)
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "lat")
            val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "long")
            val _columnIndexOfStreetName: Int = getColumnIndexOrThrow(_stmt, "streetName")
            val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_stmt, "zip")
            val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
            val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
            val _columnIndexOfFormattedAddress: Int = getColumnIndexOrThrow(_stmt, "formattedAddress")
            val _columnIndexOfUniqueId: Int = getColumnIndexOrThrow(_stmt, "uniqueId")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "rowId")
            val _result: OtherDestination?
            if (_stmt.step()) {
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
                val _tmpUniqueId: String
                _tmpUniqueId = _stmt.getText(_columnIndexOfUniqueId)
                val _tmpId: Long?
                if (_stmt.isNull(_columnIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                }
                _result =
                    OtherDestination().apply {
                        title = _tmpTitle
                        latitude = _tmpLatitude
                        longitude = _tmpLongitude
                        streetName = _tmpStreetName
                        postalCode = _tmpPostalCode
                        city = _tmpCity
                        country = _tmpCountry
                        formattedAddress = _tmpFormattedAddress
                        this.uniqueId = _tmpUniqueId
                        rowId = _tmpId
                    }
            } else {
                _result = null
            }
            return@performBlocking _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Deletes the rows whose uniqueId equals the argument and returns how many were removed, which
     * is 0 when none matched.
     */
    override fun deleteByUniqueId(uniqueID: String): Int =
        performBlocking(__db, isReadOnly = false, inTransaction = true) { _connection ->
            val _sql: String = "DELETE FROM otherDestinations WHERE `uniqueId` = ?"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, uniqueID)
                // A DELETE yields no rows, so step is called once only to execute it.
                _stmt.step()
                // The change count is read on the same connection and inside the same block, right
                // after the DELETE, so it refers to that statement.
                return@performBlocking getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }

    override fun count(): Int = performBlocking(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _sql: String = "SELECT COUNT(*) from otherDestinations"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
            return@performBlocking _stmt.getLong(0).toInt()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Matches on the uniqueId column, not rowId. SELECT EXISTS yields exactly one row holding 1 or
     * 0, so the else branch only guards the case where step yields no row.
     */
    override fun existsById(id: String): Boolean = performBlocking(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _sql: String = "SELECT EXISTS(SELECT * FROM otherDestinations WHERE `uniqueId` = ?)"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, id)
            val _result: Boolean
            if (_stmt.step()) {
                val _tmp: Int
                // Column 0 holds the EXISTS result, and any non-zero value counts as true: for
                // example, 1 when a match exists and 0 when none does.
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp != 0
            } else {
                _result = false
            }
            return@performBlocking _result
        } finally {
            _stmt.close()
        }
    }

    companion object {
        /**
         * Reports no type converters, because every column maps directly to String, Double or
         * Long.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }

    /**
     * The fields are declared without initialisers, so this block sets all of them before any DAO
     * method can run.
     */
    init {
        this.__db = __db
        this.insertAdapter =
            object : EntityInsertAdapter<OtherDestination>() {
                // The column order here fixes the parameter indexes that bind uses: title is 1 and
                // rowId is 10, so adding or reordering a column must change both places together.
                protected override fun createQuery(): String = "INSERT OR REPLACE INTO `otherDestinations` (`title`,`lat`,`long`,`streetName`,`zip`,`city`,`country`,`formattedAddress`,`uniqueId`,`rowId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: OtherDestination,
                ) {
                    statement.bindText(1, entity.title)
                    statement.bindDouble(2, entity.latitude)
                    statement.bindDouble(3, entity.longitude)
                    // Nullable properties are copied to a local first so that the null check
                    // smart-casts and the bind sees the same value; null becomes bindNull rather
                    // than text.
                    val _tmpStreetName: String? = entity.streetName
                    if (_tmpStreetName == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, _tmpStreetName)
                    }
                    val _tmpPostalCode: String? = entity.postalCode
                    if (_tmpPostalCode == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, _tmpPostalCode)
                    }
                    val _tmpCity: String? = entity.city
                    if (_tmpCity == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindText(6, _tmpCity)
                    }
                    val _tmpCountry: String? = entity.country
                    if (_tmpCountry == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpCountry)
                    }
                    val _tmpFormattedAddress: String? = entity.formattedAddress
                    if (_tmpFormattedAddress == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpFormattedAddress)
                    }
                    statement.bindText(9, entity.uniqueId)
                    // A null rowId is bound as SQL NULL instead of a number.
                    val _tmpId: Long? = entity.rowId
                    if (_tmpId == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindLong(10, _tmpId)
                    }
                }
            }
        this.deleteAdapter =
            object : EntityDeleteOrUpdateAdapter<OtherDestination>() {
                // Matches by rowId only, so the other fields of the passed entity are ignored.
                protected override fun createQuery(): String = "DELETE FROM `otherDestinations` WHERE `rowId` = ?"

                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: OtherDestination,
                ) {
                    // With a null rowId the bound NULL makes `rowId = NULL` false for every row,
                    // so nothing is deleted and the count is 0.
                    val _tmpId: Long? = entity.rowId
                    if (_tmpId == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindLong(1, _tmpId)
                    }
                }
            }
    }
}
