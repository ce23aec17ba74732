/*
 * Declares the address cache operations. There is a bulk upsert keyed by the address text, a Flow
 * that watches one address and yields null while no row exists, and a cleanup that deletes stale
 * rows.
 */
package uk.co.obtenix.mybentley.navigation.address.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import uk.co.obtenix.mybentley.navigation.address.data.model.Address

@Dao
interface AddressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAddresses(addresses: List<Address>)

    @Query("SELECT * FROM address WHERE address = :address")
    fun observeAddress(address: String): Flow<Address?>

    /**
     * The comparison is inclusive, so rows whose lastAccess equals the cutoff are deleted too.
     */
    @Query("DELETE FROM address WHERE lastAccess <= :lastAccess")
    fun deleteAddressesAccessedBefore(lastAccess: Instant)
}
