/*
 * The kinds of trip statistics a vehicle keeps: short-term, long-term and cyclic. Each kind's
 * string is both its JSON value and the path segment of its trips URL.
 */
package technology.cariad.cat.connectedvehicle.tripstatistics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TripType(private val rawValue: String) {
    @SerialName("shortterm") ShortTerm("shortterm"),
    @SerialName("longterm") LongTerm("longterm"),
    @SerialName("cyclic") Cyclic("cyclic");

    override fun toString(): String = rawValue
}
