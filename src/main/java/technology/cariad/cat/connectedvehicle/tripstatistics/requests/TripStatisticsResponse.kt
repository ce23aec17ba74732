package technology.cariad.cat.connectedvehicle.tripstatistics.requests

import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.tripstatistics.model.TripData

/**
 * This defines a `TripStatisticsResponse` type holding a list of [TripData] under `data`.
 */
@Serializable
data class TripStatisticsResponse(
    val data: List<TripData>
)
