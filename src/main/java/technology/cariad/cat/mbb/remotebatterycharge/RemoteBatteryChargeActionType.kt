/*
 * The charging actions a vehicle can be asked for.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import technology.cariad.cat.utility.json.StringEnum

/**
 * Each value is the action's name as the backend spells it, in camel case such as "setSettings".
 * StringEnum lookups match on this value, not on the enum name.
 */
enum class RemoteBatteryChargeActionType(override val value: String) : StringEnum {
    START("start"),
    STOP("stop"),
    SET_SETTINGS("setSettings"),
    RESET_SETTINGS("resetSettings"),
    SELECT_CHARGING_MODE("selectChargingMode"),
    ALLOW_AUTOMATIC_PLUG_UNLOCK("allowAutomaticPlugUnlock"),
    ALLOW_WIRELESS_CHARGING("allowWirelessCharging"),
    REQUEST_CURRENT("requestCurrent")
}
