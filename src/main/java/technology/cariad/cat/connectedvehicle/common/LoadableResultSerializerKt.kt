/*
 * Turns a LoadableResult into its serializable form, truncating loadedAt to epoch milliseconds,
 * which throws ArithmeticException on overflow.
 */
package technology.cariad.cat.connectedvehicle.common

import technology.cariad.cat.observing.LoadableResult

internal fun <ValueType> LoadableResult<ValueType>.toSerializable(): LoadableResultSerializable<ValueType> =
    LoadableResultSerializable(
        value = this.value,
        loadedAt = this.loadedAt.toEpochMilli()
    )
