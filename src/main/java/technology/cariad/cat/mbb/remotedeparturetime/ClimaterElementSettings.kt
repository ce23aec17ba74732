/*
 * Holds optional climater settings and converts them between two JSON layouts. The JSONObject
 * constructor and toJsonObject use a nested layout in which each zone keeps its fields under
 * "value" and the list sits under "zoneSetting". serialize and fromJson use a flat layout with
 * "position" and "isEnabled" directly on each zone. Every property may be null, and a null
 * property is left out when writing.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.mbb.remotepretripclimatisation.ClimaterElementPosition
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.optBooleanPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * zoneSettings maps each position to whether that zone is enabled; null means the list was absent,
 * which differs from an empty map.
 */
data class ClimaterElementSettings(
    val isMirrorHeatingEnabled: Boolean?,
    val isClimatisationAtUnlock: Boolean?,
    val zoneSettings: Map<ClimaterElementPosition, Boolean>?
) : JSONSerializable {

    constructor(jsonObject: JSONObject) :
            this(
                isMirrorHeatingEnabled = jsonObject.optBooleanPath("isMirrorHeatingEnabled",
                    "content"
                ),
                isClimatisationAtUnlock = jsonObject.optBooleanPath("isClimatisationAtUnlock",
                    "content"
                ),
                zoneSettings = jsonObject.run {
                    // The { it } mapper keeps each list item as a raw JSONObject so that position
                    // and flag can be read from it below.
                    val zoneSettingsList = decodeListInstantiatedOrNull("zoneSettings", "zoneSetting") { it }
                    // If there is no zone list, the whole zoneSettings property becomes null
                    // instead of an empty map.
                    val zones = zoneSettingsList ?: return@run null
                    // Null items are skipped, and if a position appears twice the later entry
                    // wins, because associate overwrites earlier keys. The flag is read with
                    // getBooleanPath, not the opt variant, so each item needs both value fields.
                    zones.asSequence()
                        .filterNotNull()
                        .associate { zone ->
                            zone.decodeStringEnum<ClimaterElementPosition>("value", "position") to zone.getBooleanPath("value", "isEnabled")
                        }
                }
            )

    /**
     * Writes the nested layout and returns null when nothing was written, for example when all
     * three properties are null. Callers must therefore handle a null result.
     */
    fun toJsonObject(): JSONObject? = JSONObject()
        .putBooleanOmitNull(isMirrorHeatingEnabled, "isMirrorHeatingEnabled")
        .putBooleanOmitNull(isClimatisationAtUnlock, "isClimatisationAtUnlock")
        .putCollectionOmitNull(
            zoneSettings
                ?.map { (key, value) ->
                    JSONObject()
                        .putString(key.value, "value", "position")
                        .putBoolean(value, "value", "isEnabled")
                },
            "zoneSettings",
            "zoneSetting"
        )
        .takeIf { it.length() != 0 }

    /**
     * Writes the flat layout that fromJson reads. Unlike toJsonObject, it always returns an
     * object, which is empty when every property is null.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putBooleanOmitNull(isClimatisationAtUnlock, "isClimatisationAtUnlock")
        .putBooleanOmitNull(isMirrorHeatingEnabled, "isMirrorHeatingEnabled")
        .putCollectionOmitNull(
            zoneSettings?.map { (position, isEnabled) ->
                JSONObject()
                    .putSerializable(position, "position")
                    .putBoolean(isEnabled, "isEnabled")
            },
            "zoneSettings"
        )

    companion object : JSONInstantiator<ClimaterElementSettings> {
        // Reads the flat layout. Each zone's raw "position" value is passed to parsePosition, so
        // either a plain string or an enum object is accepted.
        override fun fromJson(jsonObject: JSONObject): ClimaterElementSettings {
            return ClimaterElementSettings(
                isMirrorHeatingEnabled = jsonObject.optBooleanPath("isMirrorHeatingEnabled"),
                isClimatisationAtUnlock = jsonObject.optBooleanPath("isClimatisationAtUnlock"),
                zoneSettings = jsonObject.decodeListInstantiatedOrNull("zoneSettings") { it }
                    ?.asSequence()
                    ?.filterNotNull()
                    ?.associate {
                        // A zone without a position or an isEnabled flag makes the whole decode
                        // fail instead of being skipped.
                        it.requireInstance("position", emptyArray(), ::parsePosition) to
                                it.getBooleanPath("isEnabled")
                    }
            )
        }

        // The position is either a plain string value or a serialized string enum object.
        private fun parsePosition(value: Any): ClimaterElementPosition = when (value) {
            is String -> ClimaterElementPosition::class.findEnumByStringValue(value)
                ?: throw JSONException("position invalid")
            is JSONObject -> (decodeStringEnum(ClimaterElementPosition::class, value) as ClimaterElementPosition)
            else -> throw JSONException("position invalid")
        }
    }
}
