/*
 * Models a profile timer report holding timers, profiles, the active profile number and two
 * optional enum states, and converts it to and from JSON. The secondary constructor reads a nested
 * layout under timerList and profileList. Deserializer.fromJson reads the flat keys that serialize
 * writes, so only serialize and fromJson form a round trip. equals and hashCode cover all five
 * fields, so a report restored through fromJson compares equal to the one serialized.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import technology.cariad.cat.mbb.remotedeparturetime.Timer

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeIntOrNull
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * The lists are never null and express absence as empty lists, while the three single values stay
 * nullable.
 */
class RemoteProfileTimerReport(
    val timers: List<Timer>,
    val profiles: List<Profile>,
    val activeProfile: Int?,
    val privateCurrentState: PrivateCurrentState?,
    val smartChargingState: SmartChargingState?,
) : JSONSerializable {
    /**
     * Missing timer or profile lists fall back to empty lists, and activeProfile is taken from
     * profileActivationState. Both enum states are read from inside profileList and are null when
     * absent.
     */
    constructor(jsonObject: JSONObject) : this(
        timers = jsonObject
            .decodeListInstantiatedOrNull("timerList", "timer") { Timer(it, supportsUTCDateFormat = true) }?.toList() ?: listOf(),
        profiles = jsonObject
            .decodeListInstantiatedOrNull("profileList", "profile") { Profile(it) }?.toList() ?: listOf(),
        activeProfile = jsonObject.decodeIntOrNull("profileList", "profileActivationState"),
        privateCurrentState = jsonObject.decodeStringEnumOrNull<PrivateCurrentState>("profileList", "privateCurrentState"),
        smartChargingState = jsonObject.decodeStringEnumOrNull<SmartChargingState>("profileList", "smartChargingState"),
    )

    companion object Deserializer : JSONInstantiator<RemoteProfileTimerReport> {
        // Unlike the constructor, this reads flat keys, builds the lists with
        // decodeListWithInstantiator and gets the nullable enum states through optObjectInstance.
        override fun fromJson(jsonObject: JSONObject): RemoteProfileTimerReport = RemoteProfileTimerReport(

            timers = jsonObject.decodeListWithInstantiator(Timer, "timers").toList(),
            profiles = jsonObject.decodeListWithInstantiator(Profile, "profiles").toList(),
            activeProfile = jsonObject.decodeIntOrNull("activeProfile"),
            privateCurrentState = jsonObject.optObjectInstance(
                key = "privateCurrentState",
                instantiate = { (decodeStringEnum(PrivateCurrentState::class, it) as PrivateCurrentState) },
            ),
            smartChargingState = jsonObject.optObjectInstance(
                key = "smartChargingState",
                instantiate = { (decodeStringEnum(SmartChargingState::class, it) as SmartChargingState) }
            )
        )
    }

    /**
     * A null activeProfile or a null state is left out rather than written, and fromJson reads it
     * back as null.
     */
    override fun serialize() =
        JSONObject().putCollection(timers, "timers")
            .putCollection(profiles, "profiles")
            .putIntOmitNull(activeProfile, "activeProfile")
            .putSerializableOmitNull(privateCurrentState, "privateCurrentState")
            .putSerializableOmitNull(smartChargingState, "smartChargingState")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoteProfileTimerReport) return false

        if (timers != other.timers) return false
        if (profiles != other.profiles) return false
        if (activeProfile != other.activeProfile) return false
        if (privateCurrentState != other.privateCurrentState) return false
        if (smartChargingState != other.smartChargingState) return false

        return true
    }

    /**
     * For example, empty timers and profiles (list hash 1), activeProfile 2 and both states null
     * give 1, then 32, then 994, then 30814, then 955234.
     */
    override fun hashCode(): Int {
        var result = timers.hashCode()
        result = 31 * result + profiles.hashCode()
        // A null activeProfile adds 0, the same as activeProfile 0, but equals still tells the two
        // apart.
        result = 31 * result + (activeProfile ?: 0)
        result = 31 * result + (privateCurrentState?.hashCode() ?: 0)
        result = 31 * result + (smartChargingState?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RemoteProfileTimerReport(timers=$timers, profiles=$profiles, activeProfile=$activeProfile, privateCurrentState=$privateCurrentState, smartChargingState=$smartChargingState)"
    }

}
