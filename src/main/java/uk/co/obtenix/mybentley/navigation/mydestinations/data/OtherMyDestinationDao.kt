/*
 * Declares the data operations for OtherDestination records: insert, update, lookup by numeric id
 * or unique id, listing all, deletion by unique id, an existence check and a count.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data

import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination

interface OtherMyDestinationDao {
    fun deleteByUniqueId(uniqueID: String): Int

    fun insert(destination: OtherDestination): Long

    fun delete(destination: OtherDestination): Int

    fun getById(id: Long): OtherDestination?

    fun getAll(): List<OtherDestination>

    fun getByUniqueId(uniqueId: String): OtherDestination?

    fun existsById(id: String): Boolean

    fun count(): Int
}
