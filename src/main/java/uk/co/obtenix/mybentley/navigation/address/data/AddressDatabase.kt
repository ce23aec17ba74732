/*
 * Declares a version 1 Room database with the single Address entity. It registers
 * AddressConverters for the Instant and ResolvedAddress columns and exposes the DAO.
 */
package uk.co.obtenix.mybentley.navigation.address.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import uk.co.obtenix.mybentley.navigation.address.data.model.Address

@Database(
    entities = [Address::class],
    version = 1
)
@TypeConverters(AddressConverters::class)
abstract class AddressDatabase : RoomDatabase() {
    abstract fun getAddressDao(): AddressDao
}
