/*
 * Holds one timestamped set of instrument cluster warnings and moves it between two JSON shapes.
 * The secondary constructor reads a raw vehicle-data response: it scans vehicleData.data, takes
 * the first entry whose id matches a fixed value, and turns each object in that entry's field list
 * into a warning. serialize and fromJson use a separate stored shape keyed by refreshTime and
 * warnings. Because the two shapes differ, raw responses must go through the constructor and
 * stored reports through fromJson.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import java.util.Date
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class InstrumentClusterReport(
    val refreshTime: Date,
    val warnings: List<InstrumentClusterWarning>
) : JSONSerializable {

    /**
     * refreshTime defaults to the moment of parsing, because the raw response supplies no report
     * time of its own.
     */
    constructor(
        jsonObject: JSONObject,
        refreshTime: Date = Date()
    ) : this(refreshTime, findWarnings(jsonObject))

    override fun serialize(): JSONObject =
        JSONObject()
            .putDate(refreshTime, REFRESH_TIME_KEY)
            .putCollection(warnings, WARNINGS_KEY)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstrumentClusterReport) return false

        if (refreshTime != other.refreshTime) return false
        if (warnings != other.warnings) return false

        return true
    }

    override fun hashCode(): Int {
        var result = refreshTime.hashCode()
        result = 31 * result + warnings.hashCode()
        return result
    }

    override fun toString(): String =
        "InstrumentClusterReport(" +
                "refreshTime=$refreshTime, " +
                "warnings=$warnings" +
                ")"

    companion object : JSONInstantiator<InstrumentClusterReport> {
        /**
         * Reads only the stored shape written by serialize, so it cannot parse a raw vehicle-data
         * response.
         */
        override fun fromJson(jsonObject: JSONObject): InstrumentClusterReport =
            InstrumentClusterReport(
                refreshTime = jsonObject.getDate(REFRESH_TIME_KEY),
                warnings = jsonObject.decodeListWithInstantiator(InstrumentClusterWarning, WARNINGS_KEY).toList()
            )

        private const val REFRESH_TIME_KEY = "refreshTime"
        private const val WARNINGS_KEY = "warnings"

        private fun findWarnings(jsonObject: JSONObject): List<InstrumentClusterWarning> {
            // The identity lambda keeps each element of the data array as a JSONObject; the safe
            // call on the next line allows for null elements.
            val data = jsonObject.decodeListInstantiated("vehicleData", "data") { it }
            // The warnings are the fields of the vehicle data entry with this id
            val entry = data.find { it?.optStringOrNull("id") == "0x0202FFFFFF" }
            // If no entry matches or the matching entry has no field list, the result is an empty
            // warning list rather than an error.
            return entry?.decodeListInstantiatedOrNull("field") { toWarning(it) }?.toList() ?: emptyList()
        }

        private fun toWarning(jsonObject: JSONObject) =
            InstrumentClusterWarning(jsonObject)
    }
}
