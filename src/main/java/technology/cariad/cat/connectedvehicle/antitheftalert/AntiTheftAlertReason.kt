/*
 * Wraps the raw reason string of an anti-theft alarm in an inline value class, so it carries no
 * extra object at runtime and serializes as its bare string.
 */
package technology.cariad.cat.connectedvehicle.antitheftalert

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class AntiTheftAlertReason(val rawValue: String) {

    /**
     * The known reasons are plain constants rather than enum entries, so a string outside this set
     * still decodes into a usable reason; equality compares rawValue, so a decoded "alarm_door"
     * equals DOOR.
     */
    companion object {
        /**
         * The anti theft alarm has been triggered by a door.
         */
        val DOOR = AntiTheftAlertReason("alarm_door")

        /**
         * The anti theft alarm has been triggered outside the vehicle.
         */
        val EXTERIOR = AntiTheftAlertReason("alarm_exterior")

        /**
         * The anti theft alarm has been triggered by the external power.
         */
        val EXTERNAL_POWER = AntiTheftAlertReason("alarm_external_power")

        /**
         * The anti theft alarm has been triggered inside the vehicle.
         */
        val INTERIOR = AntiTheftAlertReason("alarm_interior")

        /**
         * The anti theft alarm has been triggered by movement of the vehicle.
         */
        val MOVEMENT = AntiTheftAlertReason("alarm_movement")

        /**
         * The anti theft alarm has been triggered by a panic alarm.
         */
        val PANIC = AntiTheftAlertReason("alarm_panic")

        /**
         * The anti theft alarm has been triggered by a trailer.
         */
        val TRAILER = AntiTheftAlertReason("alarm_trailer")

        /**
         * The anti theft alarm has been triggered for an unknown reason.
         */
        val UNKNOWN = AntiTheftAlertReason("alarm_unknown")
    }
}
