/*
 * Models the remote departure-time commands and converts them to JSON in two shapes. serialize()
 * writes a flat form with a "value" tag that the Deserializer companion reads back, while
 * serializeWithAction() nests the same data under "action" in a second layout. Only
 * SetTimersAndProfiles carries a payload, so only it overrides both writers and has its own
 * fromJson.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeIntEnum

/**
 * The value string is the discriminator: it is written as "value" or "action"/"type", and fromJson
 * matches on it to pick the subclass.
 */
abstract class RemoteDepartureTimeActionType(val value: String) : JSONSerializable {

    data object ResetSettings : RemoteDepartureTimeActionType("resetSettings")

    data object RequestCurrent : RemoteDepartureTimeActionType("requestCurrent")

    /**
     * Timers and profiles are keyed by their ids. The maps are private, so outside code reaches
     * the timers only through getTimers.
     */
    data class SetTimersAndProfiles(
        private val timers: Map<TimerId, Timer>,
        private val profiles: Map<TimerProfileId, TimerProfile>,
        private val timerBasicSettings: TimerBasicSettings?,
    ) : RemoteDepartureTimeActionType("setTimersAndProfiles") {

        override fun serialize(): JSONObject {
            // Each map entry becomes an object {"key": id, "value": payload}, so the id survives
            // in a JSON array. A null timerBasicSettings is left out rather than written as null.
            return super.serialize()
                .putCollection(
                    timers.entries.map {
                        JSONObject()
                            .putSerializable(it.key, "key")
                            .putSerializable(it.value, "value")
                    },
                    "timers"
                )
                .putCollection(
                    profiles.entries.map {
                        JSONObject()
                            .putSerializable(it.key, "key")
                            .putSerializable(it.value, "value")
                    },
                    "profiles"
                )
                .putSerializableOmitNull(timerBasicSettings, "timerBasicSettings")
        }

        /**
         * The base call writes "action"/"type" first. The payload is then added under
         * "action"/"timersAndProfiles": basic settings if present, plus the "timerList"/"timer"
         * and "timerProfileList"/"timerProfile" arrays.
         */
        override fun serializeWithAction(supportsUTCDateFormat: Boolean): JSONObject {
            return super.serializeWithAction(supportsUTCDateFormat)
                .putObjectOmitNull(timerBasicSettings?.toJson(), "action", "timersAndProfiles", "timerBasicSetting")
                .putCollection(
                    timers.entries.map {
                        // Here the id is not a separate key: its int value is merged into the
                        // timer's own JSON as "timerID". A timer with id value 3 becomes its
                        // toJson output plus "timerID": 3. Profiles get "profileID" the same way.
                        it.value.toJson(supportsUTCDateFormat).putInteger(it.key.value, "timerID")
                    },
                    "action", "timersAndProfiles", "timerList", "timer"
                )
                .putCollection(
                    profiles.entries.map {
                        it.value.toJson(supportsUTCDateFormat).putInteger(it.key.value, "profileID")
                    },
                    "action", "timersAndProfiles", "timerProfileList", "timerProfile"
                )
        }

        fun getTimers(): Map<TimerId, Timer> {
            return timers
        }

        companion object : JSONInstantiator<SetTimersAndProfiles> {

            /**
             * This reads the layout written by serialize(), not the action layout. Null array
             * elements are dropped. Because associate keeps the last pair for a key, duplicate ids
             * leave only the final entry.
             */
            override fun fromJson(jsonObject: JSONObject): SetTimersAndProfiles {
                return SetTimersAndProfiles(
                    timers = jsonObject.decodeListInstantiated("timers") { it }
                        .filterNotNull()
                        .associate {
                            // The key is decoded from its int form through decodeIntEnum into a
                            // TimerId.
                            it.getObjectInstance("key") { (decodeIntEnum(TimerId::class, it) as TimerId) } to
                                    it.getObjectInstantiated(Timer.Deserializer, "value")
                        },
                    profiles = jsonObject.decodeListInstantiated("profiles") { it }
                        .filterNotNull()
                        .associate {
                            it.getObjectInstance("key") { (decodeIntEnum(TimerProfileId::class, it) as TimerProfileId) } to
                                    it.getObjectInstantiated(TimerProfile.Deserializer, "value")
                        },
                    timerBasicSettings = jsonObject.optJSONObject("timerBasicSettings")?.let { TimerBasicSettings.fromJson(it) }
                )
            }
        }
    }

    override fun serialize() =
        JSONObject().putString(value, "value")

    /**
     * The base form carries only the type under "action"/"type", which is enough for the
     * payload-free commands.
     */
    open fun serializeWithAction(supportsUTCDateFormat: Boolean) =
        JSONObject().putString(value, "action", "type")

    companion object Deserializer : JSONInstantiator<RemoteDepartureTimeActionType> {

        override fun fromJson(jsonObject: JSONObject): RemoteDepartureTimeActionType {
            // The two object commands are returned as their single instances. A type outside the
            // three known strings throws JSONException instead of returning a default.
            val value = jsonObject.getStringPath("value")
            return when (value) {
                RequestCurrent.value -> RequestCurrent
                ResetSettings.value -> ResetSettings
                "setTimersAndProfiles" -> SetTimersAndProfiles.fromJson(jsonObject)
                else -> throw JSONException("Invalid RemoteDepartureTimeActionType $value")
            }
        }

    }

}
