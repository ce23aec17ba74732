/*
 * Serializable form of LoadableResult that keeps the load time as epoch milliseconds rather than
 * an Instant.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.Instant
import kotlinx.serialization.Serializable
import technology.cariad.cat.observing.LoadableResult

@Serializable
data class LoadableResultSerializable<ValueType>(
    val value: ValueType,
    val loadedAt: Long,
) {
    /**
     * Rebuilds the Instant from loadedAt, so the restored time has only millisecond precision.
     */
    fun toLoadableResult(): LoadableResult<ValueType> =
        LoadableResult(value, Instant.ofEpochMilli(loadedAt))
}
