/*
 * Models the kinds of request that a remote profile-and-timer action can carry and converts them
 * to and from JSON. Every kind is written as an object whose value string names the kind, and the
 * three set kinds add their timers, profiles or both as lists. The Deserializer companion reads
 * that value and passes the same object to the matching subclass's companion. The value strings in
 * the constructors and in the when branches must therefore stay in step, or a serialized action
 * will not read back.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import technology.cariad.cat.mbb.remotedeparturetime.Timer
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

sealed class RemoteProfileTimerActionType(open val value: String) : JSONSerializable {
    companion object Deserializer : JSONInstantiator<RemoteProfileTimerActionType> {
        override fun fromJson(jsonObject: JSONObject): RemoteProfileTimerActionType {
            // Any value outside the four known strings, for example setFoo, raises a JSONException
            // that names it.
            return when (val value = jsonObject.getStringPath("value")) {
                "requestCurrent" -> RequestCurrent
                "setTimers" -> SetTimers.fromJson(jsonObject)
                "setProfiles" -> SetProfiles.fromJson(jsonObject)
                "setTimersAndProfiles" -> SetTimersAndProfiles.fromJson(jsonObject)
                else -> throw JSONException("Invalid RemoteProfileTimer action type $value")
            }
        }
    }

    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(value, "value")
    }

    /**
     * Has no payload, so it serializes to just its value string and deserializes to the single
     * shared instance.
     */
    data object RequestCurrent : RemoteProfileTimerActionType("requestCurrent")
    data class SetTimers(
        val timers: List<Timer>
    ) : RemoteProfileTimerActionType("setTimers") {
        companion object : JSONInstantiator<SetTimers> {
            override fun fromJson(jsonObject: JSONObject): SetTimers {
                return SetTimers(
                    timers = jsonObject.decodeListWithInstantiator(Timer, "timers").filterNotNull()
                )
            }
        }

        /**
         * Adds the timers under the timers key to the object that already holds the value string
         * written by the base serialize.
         */
        override fun serialize(): JSONObject {
            return super.serialize()
                .putCollection(timers, "timers")
        }
    }

    data class SetProfiles(
        val profiles: List<Profile>
    ) : RemoteProfileTimerActionType("setProfiles") {
        companion object : JSONInstantiator<SetProfiles> {
            override fun fromJson(jsonObject: JSONObject): SetProfiles {
                return SetProfiles(
                    profiles = jsonObject.decodeListWithInstantiator(Profile, "profiles").filterNotNull()
                )
            }
        }

        override fun serialize(): JSONObject {
            return super.serialize()
                .putCollection(profiles, "profiles")
        }
    }

    data class SetTimersAndProfiles(
        val timers: List<Timer>,
        val profiles: List<Profile>
    ) : RemoteProfileTimerActionType("setTimersAndProfiles") {
        companion object : JSONInstantiator<SetTimersAndProfiles> {
            override fun fromJson(jsonObject: JSONObject): SetTimersAndProfiles {
                return SetTimersAndProfiles(
                    timers = jsonObject.decodeListWithInstantiator(
                        Timer,
                        "timers"
                    ).filterNotNull(),
                    profiles = jsonObject.decodeListWithInstantiator(
                        Profile,
                        "profiles"
                    ).filterNotNull()
                )
            }
        }

        /**
         * Writes both lists beside the value string, under the same two keys that its deserialize
         * reads back.
         */
        override fun serialize(): JSONObject {
            return super.serialize()
                .putCollection(timers, "timers")
                .putCollection(profiles, "profiles")
        }
    }
}
