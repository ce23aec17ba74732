/*
 * MLB stopping reason (basic high-priority message); toExtended maps it by ordinal; the ordinal is the wire value.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.mlb

enum class StoppingReasonStatusMLB {
    NO_REASON,
    MALFUNCTION,
    FUNCTION_NOT_AVAILABLE,
    DOORS_AND_FLAPS,
    TRAFFIC_DETECTED,
    INTERACTION_DETECTED,
    INTRUSION_VEHICLE_SYSTEM,
    TIMEOUT,
    NO_CONTINUATION_OF_THE_JOURNEY,
    CHARGING_PLUG_PLUGGED,
    RECEPTION_OBSTRUCTED,
    CHARGE_LEVEL_LOW,
    COUNTRY_NOT_ALLOWED,
    KEY_SWITCH_OPERATED,
    ROUTE_NOT_TRAINED,
    GARAGE_DOOR_OPEN
}
