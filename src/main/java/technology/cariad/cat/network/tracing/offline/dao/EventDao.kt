/*
 * The Room DAO of the `event` table; EventDao_Impl holds its insert adapter for EventEntity rows.
 */
package technology.cariad.cat.network.tracing.offline.dao

import androidx.room.Dao

@Dao
public interface EventDao
