/*
 * Holds the timer profiles and timers of a vehicle, keyed by their enum ids, plus the basic timer
 * settings, and converts them to and from two JSON shapes. The secondary constructor reads the
 * nested "timersAndProfiles" payload, where each list entry carries its own id field, and passes
 * the UTC date flag into every TimerProfile and Timer it builds. serialize writes a flat shape
 * with "profiles", "timers" and "settings", keying each entry by the id's integer value as a
 * string. fromJson reads exactly that flat shape back and turns the string keys into enum ids
 * again.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeIntEnum
import technology.cariad.cat.utility.extensions.decodeInstantiatorMap
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.finalizeMap
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putMapOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Report containing information about all timer profiles and timers.
 */
class TimersAndProfilesReport(
    val profiles: Map<TimerProfileId, TimerProfile>?,
    val timers: Map<TimerId, Timer>?,
    val settings: TimerBasicSettings?) : JSONSerializable {

    /**
     * Each of the three parts is decoded on its own from paths under "timersAndProfiles"; the
     * ?.let in each decoder keeps a null list as a null map rather than an empty one.
     */
    constructor(jsonObject: JSONObject, supportsUTCDateFormat: Boolean) :
            this(
                decodeProfiles(jsonObject, supportsUTCDateFormat),
                decodeTimers(jsonObject, supportsUTCDateFormat),
                jsonObject.optObjectInstance("timersAndProfiles", "timerBasicSetting") {
                    TimerBasicSettings(it)
                }
            )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimersAndProfilesReport) return false

        if (profiles != other.profiles) return false
        if (timers != other.timers) return false
        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, and a null field contributes 0, so
        // equal reports always hash alike.
        var result = profiles?.hashCode() ?: 0
        result = 31 * result + (timers?.hashCode() ?: 0)
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    override fun serialize(): JSONObject {
        // Keys become the id's integer value as a decimal string, e.g. an id with value 2 is
        // written under "2", which is the form fromJson parses back.
        val serializedProfiles = profiles?.mapKeys { it.key.value.toString() }
        val serializedTimers = timers?.mapKeys { it.key.value.toString() }
        return JSONObject()
            .putMapOmitNull(serializedProfiles, "profiles")
            .putMapOmitNull(serializedTimers, "timers")
            .putSerializableOmitNull(settings, "settings",)
    }

    override fun toString(): String {
        return "TimersAndProfilesReport(profiles=$profiles, timers=$timers, settings=$settings)"
    }

    companion object Deserializer : JSONInstantiator<TimersAndProfilesReport> {
        /**
         * Reads the list at timersAndProfiles, then timerProfileList, then timerProfile, and
         * indexes each entry by its "profileID" field.
         */
        private fun decodeProfiles(jsonObject: JSONObject, supportsUTCDateFormat: Boolean): Map<TimerProfileId, TimerProfile>? {
            return jsonObject.decodeListInstantiatedOrNull(
                "timersAndProfiles",
                "timerProfileList", "timerProfile",
                instantiate = ::passThroughProfile
            )?.let { list ->
                val result = mutableMapOf<TimerProfileId, TimerProfile>()
                // Null entries are skipped, and when two entries share an id the later one
                // replaces the earlier in the map.
                list.filterNotNull().forEach {
                    val id: TimerProfileId = it.decodeIntEnum<TimerProfileId>("profileID")
                    result[id] = TimerProfile(it, supportsUTCDateFormat)
                }
                result
            }
        }

        private fun decodeTimers(jsonObject: JSONObject, supportsUTCDateFormat: Boolean): Map<TimerId, Timer>? {
            // Same scheme as decodeProfiles, for the list at timersAndProfiles, then timerList,
            // then timer, indexed by "timerID".
            return jsonObject.decodeListInstantiatedOrNull(
                    "timersAndProfiles",
                    "timerList", "timer",
                    instantiate = ::passThroughTimer
                )?.let { list ->
                    val result = mutableMapOf<TimerId, Timer>()
                    list.filterNotNull().forEach {
                        val id: TimerId = it.decodeIntEnum<TimerId>("timerID")
                        val timer = Timer(it, supportsUTCDateFormat)
                        result[id] = timer
                    }
                    result
                }
        }

        /**
         * The list helper takes a one-argument instantiator, so the raw object is returned
         * unchanged and the Timer is built afterwards, once its id can be read and
         * supportsUTCDateFormat can be passed in.
         */
        private fun passThroughTimer(it: JSONObject) = it

        private fun passThroughProfile(it: JSONObject) = it

        /**
         * Reads only the flat shape written by serialize, not the nested payload that the
         * secondary constructor handles.
         */
        override fun fromJson(jsonObject: JSONObject) =
            TimersAndProfilesReport(
                jsonObject.decodeInstantiatorMap(TimerProfile.Deserializer, "profiles")?.mapKeys {
                    // A key that is not an integer, or whose integer matches no TimerProfileId,
                    // aborts the whole decode with a JSONException; "1" maps to the id with value
                    // 1, while "x" throws.
                    it.key.toIntOrNull()?.let { value -> findEnumByIntValue<TimerProfileId>(value) } ?:
                        throw JSONException("invalid profileId for Timer Profile in $it")
                }?.finalizeMap(),
                jsonObject.decodeInstantiatorMap(Timer.Deserializer, "timers")?.mapKeys {
                    // The same key rule applies to timers, mapping each key to a TimerId.
                    it.key.toIntOrNull()?.let { value -> findEnumByIntValue<TimerId>(value) } ?:
                        throw JSONException("invalid profileId for Timer Profile in $it")
                }?.finalizeMap(),
                jsonObject.optObjectInstantiated(TimerBasicSettings.Deserializer, "settings")
            )
    }
}
