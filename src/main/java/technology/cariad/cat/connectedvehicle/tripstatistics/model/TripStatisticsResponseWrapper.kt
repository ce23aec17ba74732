package technology.cariad.cat.connectedvehicle.tripstatistics.model

import kotlinx.serialization.Serializable

/**
 * This is a generic wrapper model that holds a response payload under `data`.
 *
 * @param T: _(internal)_ the class being wrapped.
 */
@Serializable
data class TripStatisticsResponseWrapper<T>(
    val data: T
)
