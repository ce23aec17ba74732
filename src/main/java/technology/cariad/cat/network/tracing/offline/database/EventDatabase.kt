/*
 * The Room database of offline tracing events: one `event` table of EventEntity rows at schema
 * version 1. Room.databaseBuilder finds the generated EventDatabase_Impl, which creates and
 * validates the table.
 */
package technology.cariad.cat.network.tracing.offline.database

import androidx.room.Database
import androidx.room.RoomDatabase
import technology.cariad.cat.network.tracing.offline.entities.EventEntity

@Database(entities = [EventEntity::class], version = 1)
internal abstract class EventDatabase : RoomDatabase()
