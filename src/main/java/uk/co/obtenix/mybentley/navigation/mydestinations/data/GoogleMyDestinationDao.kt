/*
 * Room data access contract for the googleDestinations table, where each row pairs a placeId
 * string with a rowId. Reads look up rows by rowId or by placeId. Writes insert or delete by
 * entity, by placeId or all at once, and report affected row counts.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.GoogleDestination

@Dao
interface GoogleMyDestinationDao {

    @Query("SELECT * from googleDestinations")
    fun getAll(): List<GoogleDestination>

    @Query("SELECT * from googleDestinations WHERE `rowId` = :id")
    fun findByRowId(id: Long): GoogleDestination?

    @Query("SELECT * from googleDestinations WHERE `placeId` = :placeId")
    fun findByPlaceId(placeId: String): GoogleDestination?

    @Query("SELECT EXISTS(SELECT * FROM googleDestinations WHERE `placeId` = :placeId)")
    fun existsByPlaceId(placeId: String): Boolean

    /**
     * With REPLACE, a row that conflicts with the new one is removed before the insert, so saving
     * the same key again overwrites the row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(destination: GoogleDestination): Long

    @Query("DELETE from googleDestinations")
    fun deleteAll(): Int

    @Query("SELECT COUNT(*) from googleDestinations")
    fun count(): Int

    @Delete
    fun delete(destination: GoogleDestination): Int

    @Query("DELETE FROM googleDestinations WHERE `placeId` = :placeId")
    fun deleteByPlaceId(placeId: String): Int

}
