/*
 * Data access contract for PoiSyncDestination rows: an insert returning a Long, lookup and
 * existence check by unique id, and deletion by unique id returning an Int.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.PoiSyncDestination

interface PoiSyncDestinationDao {
    fun insert(destination: PoiSyncDestination): Long

    fun getByUniqueId(uniqueId: String): PoiSyncDestination?

    fun existsByUniqueId(id: String): Boolean

    fun deleteByUniqueId(uniqueID: String): Int
}
