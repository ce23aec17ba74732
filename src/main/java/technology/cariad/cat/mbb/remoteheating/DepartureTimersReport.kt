/*
 * Holds the heater mode and the departure timers keyed by timer id. It is built either from the
 * vehicle status JSON through the secondary constructor or from its own serialized form through
 * Deserializer.fromJson. The two formats differ. The status JSON nests a list of timer objects
 * under departureTimers, and each object carries its own timerID. serialize writes a flat object
 * whose timers map uses the id's integer value as a string key. findNextTimerId queries the
 * decoded map, and equals and hashCode compare by value.
 */
package technology.cariad.cat.mbb.remoteheating

import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeIntEnum
import technology.cariad.cat.utility.extensions.decodeInstantiatedMap
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.filterNotNullValues
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.putMap
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

class DepartureTimersReport(
    val heaterMode: HeaterMode,
    val timers: Map<TimerId, DepartureTimer>
): JSONSerializable {

    /**
     * Reads heaterMode from the departureTimers/heaterMode path; the date-format flag only reaches
     * the individual timers through decodeTimers.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(jsonObject: JSONObject, supportsUTCDateFormat: Boolean) : this(
        heaterMode = jsonObject.decodeStringEnum<HeaterMode>("departureTimers", "heaterMode"
        ),
        timers = decodeTimers(jsonObject, supportsUTCDateFormat)
    )

    override fun serialize(): JSONObject {
        // Keys become strings because JSON object keys must be strings; a key whose value is 2 is
        // written as "2", which fromJson parses back into a TimerId.
        val jsonTimers =
            timers.mapKeys { it.key.value.toString() }

        return JSONObject()
            .putSerializable(heaterMode, key = "heaterMode")
            .putMap(jsonTimers, key = "timers")
    }

    // Id of the earliest programmed timer among the valid ids, optionally departing after the given date.
    fun findNextTimerId(
        afterDate: Date?,
        validTimerIds: List<TimerId>
    ): TimerId? {
        // Keeps only listed, programmed timers, and with a date only those departing strictly
        // later, then picks the earliest. Example: timer 1 at 07:00 and timer 3 at 08:00 are
        // programmed and timer 2 at 06:00 is not. With afterDate 07:30 only timer 3 remains; with
        // null the result is timer 1. No match gives null.
        val timerIdAndTimer = timers
            .filter { validTimerIds.contains(it.key) }
            .filter { it.value.isProgrammed }
            .filter { afterDate == null || it.value.departureTime.after(afterDate) }
            .toList()
            .minByOrNull { it.second.departureTime }

        return timerIdAndTimer?.first
    }

    companion object Deserializer : JSONInstantiator<DepartureTimersReport> {
        override fun fromJson(jsonObject: JSONObject) = DepartureTimersReport(
            heaterMode = jsonObject.getObjectInstance("heaterMode") { (decodeStringEnum(HeaterMode::class, it) as HeaterMode) },
            timers = jsonObject
                .decodeInstantiatedMap(DepartureTimer.Deserializer, "timers")
                .mapKeys {
                    // A key that is not an integer, or that matches no TimerId, fails the whole
                    // decode with a JSONException instead of being skipped.
                    val intValue = it.key.toIntOrNull()
                        ?: throw JSONException("Invalid Departure timer id $it in $jsonObject")

                    TimerId::class.findEnumByIntValue(intValue)
                        ?: throw JSONException("Invalid Departure timer id $it in $jsonObject")
                }
                .filterNotNullValues()
                .mapValues { it.value as DepartureTimer }
        )

        private fun decodeTimers(
            json: JSONObject,
            supportsUTCDateFormat: Boolean
        ): Map<TimerId, DepartureTimer> {
            // Null list entries are skipped, and if two entries share a timerID, associate keeps
            // the later one.
            return json
                .decodeListInstantiated(
                    "departureTimers", "departureTimer"
                ) { it }
                .asSequence()
                .filterNotNull()
                .associate {
                    val timerId = it.decodeIntEnum<TimerId>("timerID")

                    val departureTimer = DepartureTimer(it, supportsUTCDateFormat)

                    timerId to departureTimer
                }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DepartureTimersReport) return false

        if (heaterMode != other.heaterMode) return false
        if (timers != other.timers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = heaterMode.hashCode()
        result = 31 * result + timers.hashCode()

        return result
    }

    override fun toString(): String {
        return "DepartureTimersReport(heaterMode=$heaterMode, timers=$timers)"
    }
}
