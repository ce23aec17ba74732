/*
 * Holds the per-element climatisation options and converts them between two JSON shapes. The
 * JSONObject constructor and encodeSettings use the service shape, where each flag sits under a
 * content or value wrapper and zones are listed under zoneSettings.zoneSetting. fromJson and
 * serialize use a flat shape in which each zone is a plain object with position and isEnabled.
 * ClimaterSettings pairs them, so what one reader parses is written back in the same shape by its
 * partner.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.optBooleanOrNull
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * @property isMirrorHeatingEnabled: Whether mirror heating is enabled.
 * @property isClimatisationAtUnlock: Whether climatisation is enabled when unlocking.
 * @property zoneSettings: Whether climatisation zones are enabled.
 */
public class ClimaterElementSettings(
    public val isMirrorHeatingEnabled: Boolean?,
    public val isClimatisationAtUnlock: Boolean?,
    public val zoneSettings: Map<ClimaterElementPosition, Boolean>?
) : JSONSerializable {

    /**
     * Parses the service shape, where each zone entry gives value.position as the key and
     * value.isEnabled as the flag. Null list entries are dropped. With associate a repeated
     * position keeps its last flag, so entries for position A with true and then false give
     * {A=false}.
     */
    public constructor(
        jsonObject: JSONObject
    ) : this(
        isMirrorHeatingEnabled = jsonObject.optBooleanOrNull("isMirrorHeatingEnabled", "content"),
        isClimatisationAtUnlock = jsonObject.optBooleanOrNull("isClimatisationAtUnlock", "content"),
        zoneSettings = jsonObject.decodeListInstantiatedOrNull(
            "zoneSettings",
            "zoneSetting"
        ) { first ->
            first
        }?.asSequence()?.filterNotNull()?.associate { jsonObject ->
            jsonObject.decodeStringEnum<ClimaterElementPosition>(
                "value", "position"
            ) to jsonObject.getBooleanPath("value", "isEnabled")
        }
    )

    public companion object : JSONInstantiator<ClimaterElementSettings> {
        // Reads the flat shape written by serialize. Position may be a plain string or a string
        // enum object, and a repeated position again keeps its last flag.
        override fun fromJson(jsonObject: JSONObject): ClimaterElementSettings =
            ClimaterElementSettings(
                isMirrorHeatingEnabled = jsonObject.optBooleanOrNull("isMirrorHeatingEnabled"),
                isClimatisationAtUnlock = jsonObject.optBooleanOrNull("isClimatisationAtUnlock"),
                zoneSettings = jsonObject.decodeListInstantiatedOrNull("zoneSettings") { first ->
                    first
                }?.asSequence()?.filterNotNull()?.associate { first ->
                    first.requireInstance("position") {
                        parsePosition(it)
                    } to first.getBooleanPath("isEnabled")
                }
            )

        // Accepts the position either as its plain string value or as a string enum object.
        private fun parsePosition(it: Any): ClimaterElementPosition = when (it) {
            is String -> ClimaterElementPosition::class.findEnumByStringValue(it)
                ?: throw JSONException("position invalid")
            is JSONObject -> it.decodeStringEnum<ClimaterElementPosition>()
            else -> throw JSONException("position invalid")
        }
    }

    /**
     * Writes the flat shape that fromJson reads back. Each map entry becomes {"position":...,
     * "isEnabled":...}, and null fields are passed to the OmitNull writers.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putBooleanOmitNull(
            isClimatisationAtUnlock,
            "isClimatisationAtUnlock"
        )
        .putBooleanOmitNull(
            isMirrorHeatingEnabled,
            "isMirrorHeatingEnabled"
        )
        .putCollectionOmitNull(
            collection = zoneSettings?.map {
                JSONObject()
                    .putString(
                        it.key.value,
                        "position"
                    )
                    .putBoolean(
                        it.value,
                        "isEnabled"
                    )
            },
            "zoneSettings"
        )

    /**
     * Writes the service shape used in request bodies. takeIf returns null when nothing was
     * written, for example when all three fields are null, so ClimaterSettings.toJson gets null
     * instead of an empty object.
     */
    internal fun encodeSettings(): JSONObject? = JSONObject()
        .putBooleanOmitNull(
            isMirrorHeatingEnabled,
            "isMirrorHeatingEnabled"
        )
        .putBooleanOmitNull(
            isClimatisationAtUnlock,
            "isClimatisationAtUnlock"
        )
        .putCollectionOmitNull(
            collection = zoneSettings?.map {
                JSONObject()
                    .putString(
                        it.key.value,
                        "value", "position"
                    )
                    .putBoolean(
                            it.value,
                            "value", "isEnabled"
                    )
            },
            "zoneSettings", "zoneSetting"
        ).takeIf { it.length() > 0 }

    override fun toString(): String {
        return "ClimaterElementSettings(isMirrorHeatingEnabled=$isMirrorHeatingEnabled, isClimatisationAtUnlock=$isClimatisationAtUnlock, zoneSettings=$zoneSettings)"
    }

    /**
     * Compares all three fields by value. Zone maps are equal when they hold the same positions
     * and flags, whatever their order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClimaterElementSettings) return false

        if (isMirrorHeatingEnabled != other.isMirrorHeatingEnabled) return false
        if (isClimatisationAtUnlock != other.isClimatisationAtUnlock) return false
        if (zoneSettings != other.zoneSettings) return false

        return true
    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier and counts null as 0,
     * so equal objects give equal hashes.
     */
    override fun hashCode(): Int {
        var result = isMirrorHeatingEnabled?.hashCode() ?: 0
        result = 31 * result + (isClimatisationAtUnlock?.hashCode() ?: 0)
        result = 31 * result + (zoneSettings?.hashCode() ?: 0)
        return result
    }
}
