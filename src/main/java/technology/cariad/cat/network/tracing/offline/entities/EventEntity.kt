/*
 * Declares the abstract row shape of the `event` table: a string primary key, type and payload
 * text, and two long stamps.
 */
package technology.cariad.cat.network.tracing.offline.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event")
internal abstract class EventEntity(
  @PrimaryKey
  open val id: String,
  @ColumnInfo(name = "eventType")
  open val eventType: String,
  @ColumnInfo(name = "payload")
  open val payload: String,
  @ColumnInfo(name = "timestamp")
  open val timestamp: Long,
  @ColumnInfo(name = "toadStamp")
  open val toadStamp: Long,
)
