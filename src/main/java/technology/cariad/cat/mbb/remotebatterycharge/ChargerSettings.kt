/*
 * The charging settings of the vehicle: the maximum charge current, the charge mode and the
 * settings of wireless charging, each mode and state with the reason and state the vehicle gives
 * for it. Read from the backend's "charger.settings" or from the JSON this class writes itself;
 * toJsonObject gives the settings an action request sends.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum

/**
 * Two JSON shapes are read. The secondary constructor reads the backend shape, where every value
 * sits in a "content" field. fromJson reads only what serialize wrote, where each value, reason
 * and state is a nested object. Feeding the backend shape to fromJson throws on chargeMode,
 * because getJSONObject("value") finds no object.
 */
data class ChargerSettings(
    val maxChargeCurrent: Int?,
    val chargeMode: ValueReasonState<ChargeMode>?,
    val wirelessChargingSettings: WirelessChargingSettings?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        maxChargeCurrent = jsonObject.optJSONObject("maxChargeCurrent")?.takeIf { it.has("content") }?.getInt("content"),
        chargeMode = jsonObject.optJSONObject("chargeMode")?.let { valueReasonState(it, ChargeMode::class.java) },
        wirelessChargingSettings = jsonObject.optJSONObject("wirelessChargingSettings")?.let { WirelessChargingSettings(it) }
    )

    /**
     * The settings an action request sends: the plain values, without reasons and states.
     */
    fun toJsonObject(): JSONObject = JSONObject()
        .putOpt("maxChargeCurrent", maxChargeCurrent)
        .putOpt("chargeMode", chargeMode?.value?.value)

    /**
     * This keeps the reasons, states and wireless settings, so fromJson can rebuild the whole
     * object. toJsonObject, by contrast, sends only the two plain values.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putOpt("maxChargeCurrent", maxChargeCurrent)
        .putOpt("chargeMode", chargeMode?.serialize())
        .putOpt("wirelessChargingSettings", wirelessChargingSettings?.serialize())

    /**
     * These strings are what valueReasonState matches against "content" and what toJsonObject
     * sends. An unknown mode in a backend reply makes the whole settings read throw.
     */
    enum class ChargeMode(override val value: String) : StringEnum {
        MANUAL("manual"),
        TIMER("timer"),
        PREFERRED_CHARGING_TIMES("preferredChargingTimes")
    }

    /**
     * An unknown reason string gives a null reason rather than an error, because the lookup result
     * is used unchecked.
     */
    enum class Reason(override val value: String) : StringEnum {
        USER("user"),
        SYSTEM("system"),
        NOT_AVAILABLE("notAvailable")
    }

    /**
     * As with Reason, an unknown state string becomes null and does not stop the read.
     */
    enum class State(override val value: String) : StringEnum {
        VALID("valid"),
        INVALID("invalid")
    }

    /**
     * Either part is null when its key is absent. Like the outer class, the constructor reads the
     * backend shape and fromJson reads the serialized one.
     */
    data class WirelessChargingSettings(
        val systemState: ValueReasonState<SystemState>?,
        val temporaryDeactivation: ValueReasonState<TemporaryDeactivation>?
    ) : JSONSerializable {

        /**
         * A "systemState" with an unknown "content" throws through valueReasonState, which fails
         * the enclosing ChargerSettings as well.
         */
        constructor(jsonObject: JSONObject) : this(
            systemState = jsonObject.optJSONObject("systemState")?.let { valueReasonState(it, SystemState::class.java) },
            temporaryDeactivation = jsonObject.optJSONObject("temporaryDeactivation")
                ?.let { valueReasonState(it, TemporaryDeactivation::class.java) }
        )

        override fun serialize(): JSONObject = JSONObject()
            .putOpt("systemState", systemState?.serialize())
            .putOpt("temporaryDeactivation", temporaryDeactivation?.serialize())

        /**
         * An unknown system state is not mapped to NOT_SUPPORTED; it throws when read from the
         * backend.
         */
        enum class SystemState(override val value: String) : StringEnum {
            ON("on"),
            OFF("off"),
            NOT_SUPPORTED("notSupported")
        }

        /**
         * Only these two strings are accepted as "content"; any other throws.
         */
        enum class TemporaryDeactivation(override val value: String) : StringEnum {
            NONE("none"),
            DEACTIVATED("deactivated")
        }

        /**
         * Each part goes through fromSerialized with its own parser, so a missing part stays null.
         */
        companion object : JSONInstantiator<WirelessChargingSettings> {
            override fun fromJson(jsonObject: JSONObject): WirelessChargingSettings = WirelessChargingSettings(
                systemState = jsonObject.optJSONObject("systemState")
                    ?.let { fromSerialized(it, SystemStateParser) },
                temporaryDeactivation = jsonObject.optJSONObject("temporaryDeactivation")
                    ?.let { fromSerialized(it, TemporaryDeactivationParser) }
            )
        }
    }

    /**
     * maxChargeCurrent is read only when the key exists, so an absent current gives null rather
     * than an exception. chargeMode and the wireless settings are likewise null when their objects
     * are missing.
     */
    companion object : JSONInstantiator<ChargerSettings> {
        override fun fromJson(jsonObject: JSONObject): ChargerSettings = ChargerSettings(
            maxChargeCurrent = if (jsonObject.has("maxChargeCurrent")) jsonObject.getInt("maxChargeCurrent") else null,
            chargeMode = jsonObject.optJSONObject("chargeMode")?.let { fromSerialized(it, ChargeModeParser) },
            wirelessChargingSettings = jsonObject.optJSONObject("wirelessChargingSettings")
                ?.let { WirelessChargingSettings.fromJson(it) }
        )

        /**
         * Reads a backend value with its reason and state: {"content": "...", "reason": "...",
         * "state": "..."}.
         */
        private fun <Value> valueReasonState(jsonObject: JSONObject, type: Class<Value>): ValueReasonState<Value>
            where Value : Enum<Value>, Value : StringEnum {
            // getString throws when "content" is missing, so a mode without a value fails the
            // whole read. Reason and state are optional: optString gives "" for a missing key,
            // ifEmpty turns that into null, and an unknown string also ends as null.
            val content = jsonObject.getString("content")
            // For example, {"content":"timer","reason":"user"} gives TIMER with reason USER and a
            // null state.
            return ValueReasonState(
                value = type.kotlin.findEnumByStringValue(content) ?: throw JSONException("Invalid value $content"),
                reason = jsonObject.optString("reason").ifEmpty { null }?.let { Reason::class.findEnumByStringValue(it) },
                state = jsonObject.optString("state").ifEmpty { null }?.let { State::class.findEnumByStringValue(it) }
            )
        }

        /**
         * Reads what ValueReasonState.serialize wrote: the value, reason and state as enum objects.
         */
        private fun <Value> fromSerialized(jsonObject: JSONObject, parser: (JSONObject) -> Value): ValueReasonState<Value>
            where Value : Enum<*>, Value : StringEnum = ValueReasonState(
            value = parser(jsonObject.getJSONObject("value")),
            reason = jsonObject.optJSONObject("reason")?.let { Reason::class.findEnumByStringValue(it.getString("value")) },
            state = jsonObject.optJSONObject("state")?.let { State::class.findEnumByStringValue(it.getString("value")) }
        )
    }
}
