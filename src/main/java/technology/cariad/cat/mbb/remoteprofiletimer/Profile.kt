/*
 * Models a charging profile and its nested option groups as immutable values that convert to and
 * from org.json objects. Each class can be read two ways: a secondary constructor reads one key
 * layout (profileId, timerActionList, flat preferredCharging* keys, integer latitude and
 * longitude), and a companion Deserializer.fromJson reads the layout that serialize() writes (id,
 * timers, nested coordinate and Time objects). Profile hands each nested object to the matching
 * constructor or deserializer, so the two paths of each class must be changed together. On
 * serialize, null fields are left out, and the opt readers give them back as null; required fields
 * use the get readers. equals and hashCode cover every field, so decoded values can be compared.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import technology.cariad.cat.mbb.remotedeparturetime.Timer
import org.json.JSONObject
import technology.cariad.cat.mbb.common.Coordinate
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.mbb.percentValue
import technology.cariad.cat.utility.extensions.decodeIntEnumList
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optBooleanPath
import technology.cariad.cat.utility.extensions.optIntPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putCollectionOmitNull
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeIntEnum
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

/**
 * Represents a profile with timers.
 *
 * @property id Id.
 * @property name Name.
 * @property deactivated Deactivated.
 * @property timers Timer IDs.
 * @property options Common options.
 * @property chargingOptions Charging options.
 * @property powerLimitation Power limitation.
 * @property position Position.
 */
class Profile(
    val id: Int,
    val name: String?,
    val deactivated: Boolean?,
    val timers: List<Timer.Id>?,
    val options: Profile.Options?,
    val chargingOptions: Profile.ChargingOptions?,
    val powerLimitation: Profile.PowerLimitation?,
    val position: Profile.Position?
) : JSONSerializable {

    /**
     * Reads the layout keyed by profileId, profileName and profileActivation, not the one
     * serialize writes. Timer ids come from the timerActionList array through its timerAction
     * entries, and each nested group is built with its own JSONObject constructor. A missing
     * optional key leaves that field null, while profileId is read with the non-optional getter
     * because id is a non-null Int.
     */
    constructor(jsonObject: JSONObject) : this(
        id = jsonObject.getIntPath("profileId"),
        name = jsonObject.optStringPath("profileName"),
        deactivated = jsonObject.optBooleanPath("profileActivation")?.not(),
        timers = jsonObject.decodeIntEnumList<Timer.Id>("timerActionList", "timerAction")?.toList(),
        options = jsonObject.optObjectInstance("profileOptions") { Options(it) },
        chargingOptions = jsonObject.optObjectInstance("chargingOptions") { ChargingOptions(it) },
        powerLimitation = jsonObject.optObjectInstance("powerLimitation") { PowerLimitation(it) },
        position = jsonObject.optObjectInstance("position") { Position(it) }
    )

    /**
     * Remote profile timer common options.
     *
     * @property autoPlugUnlockEnabled Auto plug unlock.
     * @property energyCostOptimisationEnabled Energy cost optimization.
     * @property energyMixOptimisationEnabled Energy mix optimization.
     * @property powerLimitationEnabled Charging power limit.
     * @property timeBasedEnabled Time-based.
     * @property usePrivateCurrentEnabled Use private current.
     */
    class Options(
        val autoPlugUnlockEnabled: Boolean?,
        val energyCostOptimisationEnabled: Boolean?,
        val energyMixOptimisationEnabled: Boolean?,
        val powerLimitationEnabled: Boolean?,
        val timeBasedEnabled: Boolean?,
        val usePrivateCurrentEnabled: Boolean?
    ) : JSONSerializable {

        // Every flag is read with an opt reader, so an empty object yields an Options with all six
        // values null.
        constructor(jsonObject: JSONObject) : this(
            autoPlugUnlockEnabled = jsonObject.optBooleanPath("autoPlugUnlockEnabled"),
            energyCostOptimisationEnabled = jsonObject.optBooleanPath("energyCostOptimisationEnabled"),
            energyMixOptimisationEnabled = jsonObject.optBooleanPath("energyMixOptimisationEnabled"),
            powerLimitationEnabled = jsonObject.optBooleanPath("powerLimitationEnabled"),
            timeBasedEnabled = jsonObject.optBooleanPath("timeBasedEnabled"),
            usePrivateCurrentEnabled = jsonObject.optBooleanPath("usePrivateCurrentEnabled")
        )

        // Compares all six flags by value; two Boolean? fields match when both are null or both
        // hold the same value.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Options) return false
            if (autoPlugUnlockEnabled != other.autoPlugUnlockEnabled) return false
            if (energyCostOptimisationEnabled != other.energyCostOptimisationEnabled) return false
            if (energyMixOptimisationEnabled != other.energyMixOptimisationEnabled) return false
            if (powerLimitationEnabled != other.powerLimitationEnabled) return false
            if (timeBasedEnabled != other.timeBasedEnabled) return false
            if (usePrivateCurrentEnabled != other.usePrivateCurrentEnabled) return false
            return true
        }

        // Folds the flags with the usual 31 multiplier, using 0 for null, with Int wrap-around.
        // All-null options hash to 0, and only autoPlugUnlockEnabled set gives its hash multiplied
        // by 31 five times, which is consistent with equals.
        override fun hashCode(): Int {
            var result = autoPlugUnlockEnabled?.hashCode() ?: 0
            result = 31 * result + (energyCostOptimisationEnabled?.hashCode() ?: 0)
            result = 31 * result + (energyMixOptimisationEnabled?.hashCode() ?: 0)
            result = 31 * result + (powerLimitationEnabled?.hashCode() ?: 0)
            result = 31 * result + (timeBasedEnabled?.hashCode() ?: 0)
            result = 31 * result + (usePrivateCurrentEnabled?.hashCode() ?: 0)
            return result
        }

        // Writes only the non-null flags, under the same keys that both readers use, so a null
        // flag is absent from the JSON and reads back as null.
        override fun serialize(): JSONObject = JSONObject()
            .putBooleanOmitNull(autoPlugUnlockEnabled, "autoPlugUnlockEnabled")
            .putBooleanOmitNull(
                energyCostOptimisationEnabled,
                "energyCostOptimisationEnabled"
            )
            .putBooleanOmitNull(energyMixOptimisationEnabled, "energyMixOptimisationEnabled")
            .putBooleanOmitNull(powerLimitationEnabled, "powerLimitationEnabled")
            .putBooleanOmitNull(timeBasedEnabled, "timeBasedEnabled")
            .putBooleanOmitNull(usePrivateCurrentEnabled, "usePrivateCurrentEnabled")

        // Prints every flag, null ones included, so it shows more than serialize emits.
        override fun toString(): String = "Options(" +
            "autoPlugUnlockEnabled=$autoPlugUnlockEnabled, " +
            "energyCostOptimisationEnabled=$energyCostOptimisationEnabled, " +
            "energyMixOptimisationEnabled=$energyMixOptimisationEnabled, " +
            "powerLimitationEnabled=$powerLimitationEnabled, " +
            "timeBasedEnabled=$timeBasedEnabled, " +
            "usePrivateCurrentEnabled=$usePrivateCurrentEnabled" +
            ")"

        /** Deserializer. */
        companion object Deserializer : JSONInstantiator<Profile.Options> {

            /**
             * Reads the same keys as the JSONObject constructor; for Options the two paths agree,
             * so serialize output reads back unchanged.
             */
            override fun fromJson(jsonObject: JSONObject): Options =
                Options(
                    autoPlugUnlockEnabled = jsonObject.optBooleanPath("autoPlugUnlockEnabled"),
                    energyCostOptimisationEnabled = jsonObject.optBooleanPath(
                        "energyCostOptimisationEnabled"
                    ),
                    energyMixOptimisationEnabled = jsonObject.optBooleanPath("energyMixOptimisationEnabled"),
                    powerLimitationEnabled = jsonObject.optBooleanPath("powerLimitationEnabled"),
                    timeBasedEnabled = jsonObject.optBooleanPath("timeBasedEnabled"),
                    usePrivateCurrentEnabled = jsonObject.optBooleanPath("usePrivateCurrentEnabled")
                )
        }
    }

    /**
     * Remote profile charging options.
     *
     * @property minSOC Minimum SOC.
     * @property targetSOC Target SOC.
     * @property smartChargingEnabled Smart charging enabled.
     * @property preferredCharging Preferred charging.
     */
    class ChargingOptions(
        val minSOC: Int?,
        val targetSOC: Int?,
        val smartChargingEnabled: Boolean?,
        val preferredCharging: Profile.PreferredCharging?
    ) : JSONSerializable {

        /** True when none of the charging options is set. */
        val allUnset = minSOC == null && targetSOC == null &&
            smartChargingEnabled == null && preferredCharging == null

        /**
         * Both SOC values pass through percentValue only on this path. preferredCharging is read
         * by fromJsonOrNull from flat keys on this same object, not from a nested object, and is
         * null unless all three of those keys are present.
         */
        constructor(jsonObject: JSONObject) : this(
            minSOC = jsonObject.optIntPath("minSOC")?.percentValue(),
            targetSOC = jsonObject.optIntPath("targetSOC")?.percentValue(),
            smartChargingEnabled = jsonObject.optBooleanPath("smartChargingEnabled"),
            preferredCharging = PreferredCharging.fromJsonOrNull(jsonObject)
        )

        /**
         * Compares field by field; preferredCharging uses PreferredCharging.equals, so two
         * distinct instances with equal windows match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChargingOptions) return false
            if (minSOC != other.minSOC) return false
            if (targetSOC != other.targetSOC) return false
            if (smartChargingEnabled != other.smartChargingEnabled) return false
            if (preferredCharging != other.preferredCharging) return false
            return true
        }

        /**
         * Same 31-based fold as Options; allUnset is left out because it is derived from these
         * four fields.
         */
        override fun hashCode(): Int {
            var result = minSOC?.hashCode() ?: 0
            result = 31 * result + (targetSOC?.hashCode() ?: 0)
            result = 31 * result + (smartChargingEnabled?.hashCode() ?: 0)
            result = 31 * result + (preferredCharging?.hashCode() ?: 0)
            return result
        }

        /**
         * Writes preferredCharging as a nested object under preferredCharging, which is the shape
         * fromJson reads back, not the flat keys the JSONObject constructor reads.
         */
        override fun serialize(): JSONObject = JSONObject()
            .putIntOmitNull(minSOC, "minSOC")
            .putIntOmitNull(targetSOC, "targetSOC")
            .putBooleanOmitNull(smartChargingEnabled, "smartChargingEnabled")
            .putSerializableOmitNull(preferredCharging, "preferredCharging")

        /**
         * Prints the four stored fields; allUnset is not shown.
         */
        override fun toString(): String = "ChargingOptions(" +
            "minSOC=$minSOC, " +
            "targetSOC=$targetSOC, " +
            "smartChargingEnabled=$smartChargingEnabled, " +
            "preferredCharging=$preferredCharging" +
            ")"

        /** Deserializer. */
        companion object Deserializer : JSONInstantiator<Profile.ChargingOptions> {

            /**
             * Reads the serialize layout. SOC values are taken as stored, without percentValue,
             * and preferredCharging comes from a nested object through
             * PreferredCharging.Deserializer, so serialize output reads back unchanged.
             */
            override fun fromJson(jsonObject: JSONObject): ChargingOptions =
                ChargingOptions(
                    minSOC = jsonObject.optIntPath("minSOC"),
                    targetSOC = jsonObject.optIntPath("targetSOC"),
                    smartChargingEnabled = jsonObject.optBooleanPath("smartChargingEnabled"),
                    preferredCharging = jsonObject.optObjectInstantiated(
                        PreferredCharging,
                        "preferredCharging"
                    )
                )
        }
    }

    /**
     * Remote profile position.
     *
     * @property coordinate Coordinate.
     * @property radius Radius.
     */
    class Position(
        val coordinate: Coordinate,
        val radius: DistanceMeasurement?
    ) : JSONSerializable {

        /**
         * Builds the coordinate from the required integer latitude and longitude keys on this
         * object, and turns an optional integer radius into a DistanceMeasurement. For example,
         * radius 500 becomes 500.0 in meters, and a missing radius gives null.
         */
        constructor(jsonObject: JSONObject) : this(
            coordinate = Coordinate(
                latitude = jsonObject.getIntPath("latitude").toDouble(),
                longitude = jsonObject.getIntPath("longitude").toDouble()
            ),
            radius = jsonObject.optIntPath("radius")?.let {
                // The unit is fixed to meters on this path, whereas fromJson decodes the whole
                // stored radius object.
                DistanceMeasurement(
                    value = it.toDouble(),
                    unit = DistanceUnit.METER
                )
            }
        )

        /**
         * coordinate is non-null and compared directly; radius may be null on either side.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Position) return false
            if (coordinate != other.coordinate) return false
            if (radius != other.radius) return false
            return true
        }

        /**
         * A null radius adds 0, so such a position hashes to 31 times coordinate.hashCode().
         */
        override fun hashCode(): Int {
            var result = coordinate.hashCode()
            result = 31 * result + (radius?.hashCode() ?: 0)
            return result
        }

        /**
         * Writes coordinate and radius as nested objects, the shape fromJson reads, not the flat
         * latitude, longitude and radius integers that the constructor reads.
         */
        override fun serialize(): JSONObject = JSONObject()
            .putSerializable(coordinate, "coordinate")
            .putSerializableOmitNull(radius, "radius")

        /**
         * Prints both fields, including a null radius.
         */
        override fun toString(): String = "Position(" +
            "coordinate=$coordinate, " +
            "radius=$radius" +
            ")"

        /** Deserializer. */
        companion object Deserializer : JSONInstantiator<Profile.Position> {

            /**
             * A nested coordinate object is required; a missing radius object leaves radius null.
             */
            override fun fromJson(jsonObject: JSONObject): Position =
                Position(
                    coordinate = jsonObject.getObjectInstantiated(Coordinate, "coordinate"),
                    radius = jsonObject.optObjectInstantiated(DistanceMeasurement, "radius")
                )
        }
    }

    /**
     * Remote profile power limitation.
     *
     * @property power Power.
     * @property powerLimitationStart Start.
     * @property powerLimitationEnd End.
     */
    class PowerLimitation(
        val power: Int,
        val powerLimitationStart: Time,
        val powerLimitationEnd: Time
    ) : JSONSerializable {

        /**
         * All three keys are read with non-optional getters. Start and end arrive as strings and
         * are parsed with Time.parseLocalTime, whereas fromJson expects nested Time objects.
         */
        constructor(jsonObject: JSONObject) : this(
            power = jsonObject.getIntPath("power"),
            powerLimitationStart = Time.parseLocalTime(jsonObject.getStringPath("powerLimitationStart")),
            powerLimitationEnd = Time.parseLocalTime(jsonObject.getStringPath("powerLimitationEnd"))
        )

        /**
         * Compares power and both Time bounds by value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PowerLimitation) return false
            if (power != other.power) return false
            if (powerLimitationStart != other.powerLimitationStart) return false
            if (powerLimitationEnd != other.powerLimitationEnd) return false
            return true
        }

        /**
         * Seeds with power itself; for example, power 11 starts the fold at 11 before the two Time
         * hashes are mixed in with the 31 multiplier.
         */
        override fun hashCode(): Int {
            var result = power
            result = 31 * result + powerLimitationStart.hashCode()
            result = 31 * result + powerLimitationEnd.hashCode()
            return result
        }

        /**
         * Writes start and end as serialized Time objects, matching what fromJson reads.
         */
        override fun serialize(): JSONObject = JSONObject()
            .putInteger(power, "power")
            .putSerializable(powerLimitationStart, "powerLimitationStart")
            .putSerializable(powerLimitationEnd, "powerLimitationEnd")

        /**
         * Prints power and both bounds.
         */
        override fun toString(): String = "PowerLimitation(" +
            "power=$power, " +
            "powerLimitationStart=$powerLimitationStart, " +
            "powerLimitationEnd=$powerLimitationEnd" +
            ")"

        /** Deserializer. */
        companion object Deserializer : JSONInstantiator<Profile.PowerLimitation> {

            /**
             * Reads the serialize layout, with every field required.
             */
            override fun fromJson(jsonObject: JSONObject): PowerLimitation =
                PowerLimitation(
                    power = jsonObject.getIntPath("power"),
                    powerLimitationStart = jsonObject.getObjectInstantiated(
                        Time,
                        "powerLimitationStart"
                    ),
                    powerLimitationEnd = jsonObject.getObjectInstantiated(
                        Time,
                        "powerLimitationEnd"
                    )
                )
        }
    }

    /**
     * Profile timers deserializer.
     */
    companion object Deserializer : JSONInstantiator<Profile> {

        /**
         * Decodes one element of the timers array into a Timer.Id through decodeIntEnum; fromJson
         * applies it to each list entry.
         */
        private fun parseTimerId(
            it: JSONObject
        ): Timer.Id = (decodeIntEnum(Timer.Id::class, it) as Timer.Id)

        /**
         * Reads the layout that serialize writes: id, name, deactivated, timers, and nested groups
         * through their Deserializers, as opposed to the profileId-style keys the JSONObject
         * constructor reads. A missing timers array leaves timers null.
         */
        override fun fromJson(jsonObject: JSONObject): Profile =
            Profile(
                id = jsonObject.getIntPath("id"),
                name = jsonObject.optStringPath("name"),
                deactivated = jsonObject.optBooleanPath("deactivated"),
                timers = jsonObject.decodeListInstantiatedOrNull("timers") { parseTimerId(it) }?.toList(),
                options = jsonObject.optObjectInstantiated(Options, "profileOptions"),
                chargingOptions = jsonObject.optObjectInstantiated(
                    ChargingOptions,
                    "chargingOptions"
                ),
                powerLimitation = jsonObject.optObjectInstantiated(
                    PowerLimitation,
                    "powerLimitation"
                ),
                position = jsonObject.optObjectInstantiated(Position, "position")
            )
    }

    /**
     * Profile preferred charging.
     */
    class PreferredCharging(
        val enabled: Boolean,
        val start: Time,
        val end: Time
    ) : JSONSerializable {

        /**
         * Compares the flag and both window bounds.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PreferredCharging) return false
            if (enabled != other.enabled) return false
            if (start != other.start) return false
            if (end != other.end) return false
            return true
        }

        /**
         * Seeds with enabled.hashCode() and folds start and end in with the 31 multiplier.
         */
        override fun hashCode(): Int {
            var result = enabled.hashCode()
            result = 31 * result + start.hashCode()
            result = 31 * result + end.hashCode()
            return result
        }

        /**
         * Writes a nested object keyed enabled, start and end, which fromJson reads; the flat
         * preferredCharging* keys are only ever read, never written.
         */
        override fun serialize(): JSONObject = JSONObject()
            .putBoolean(enabled, "enabled")
            .putSerializable(start, "start")
            .putSerializable(end, "end")

        /**
         * Prints the flag and both bounds.
         */
        override fun toString(): String = "PreferredCharging(" +
            "enabled=$enabled, " +
            "start=$start, " +
            "end=$end" +
            ")"

        /**
         * Deserializer.
         */
        companion object Deserializer : JSONInstantiator<PreferredCharging> {

            /**
             * All three keys are required, and start and end must be serialized Time objects.
             */
            override fun fromJson(jsonObject: JSONObject): PreferredCharging =
                PreferredCharging(
                    enabled = jsonObject.getBooleanPath("enabled"),
                    start = jsonObject.getObjectInstantiated(Time, "start"),
                    end = jsonObject.getObjectInstantiated(Time, "end")
                )

            /**
             * Reads three flat keys from the charging options object itself, which is what
             * ChargingOptions' JSONObject constructor passes in; a window exists only when all
             * three are present.
             */
            fun fromJsonOrNull(jsonObject: JSONObject): PreferredCharging? {
                // Any missing key returns null at once; for example, enabled and start present but
                // no end gives null, never a partial window.
                val enabled = jsonObject.optBooleanPath("preferredChargingEnabled") ?: return null
                val start = jsonObject.optStringPath("preferredChargingTimeStart") ?: return null
                val end = jsonObject.optStringPath("preferredChargingTimeEnd") ?: return null
                // Both times are parsed from strings with Time.parseLocalTime only after all three
                // keys are known to exist.
                return PreferredCharging(
                    enabled = enabled,
                    start = Time.parseLocalTime(start),
                    end = Time.parseLocalTime(end)
                )
            }
        }
    }

    /**
     * Compares all eight fields; timers uses List equality, so the order and repetition of ids
     * matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Profile) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (deactivated != other.deactivated) return false
        if (timers != other.timers) return false
        if (options != other.options) return false
        if (chargingOptions != other.chargingOptions) return false
        if (powerLimitation != other.powerLimitation) return false
        if (position != other.position) return false
        return true
    }

    /**
     * Same 31-based fold over all fields, seeded with id; a profile with only id 7 set hashes to 7
     * times 31 to the seventh power, with Int wrap-around.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (deactivated?.hashCode() ?: 0)
        result = 31 * result + (timers?.hashCode() ?: 0)
        result = 31 * result + (options?.hashCode() ?: 0)
        result = 31 * result + (chargingOptions?.hashCode() ?: 0)
        result = 31 * result + (powerLimitation?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        return result
    }

    /**
     * id is always written, other fields are dropped when null, and nested groups use their own
     * serialize, giving the layout that fromJson reads.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putInteger(id, "id")
        .putStringOmitNull(name, "name")
        .putBooleanOmitNull(deactivated, "deactivated")
        .putCollectionOmitNull(timers, "timers")
        .putSerializableOmitNull(options, "profileOptions")
        .putSerializableOmitNull(chargingOptions, "chargingOptions")
        .putSerializableOmitNull(powerLimitation, "powerLimitation")
        .putSerializableOmitNull(position, "position")

    /**
     * Nested groups appear through their own toString.
     */
    override fun toString(): String = "Profile(" +
        "id=$id, " +
        "name=$name, " +
        "deactivated=$deactivated, " +
        "timers=$timers, " +
        "options=$options, " +
        "chargingOptions=$chargingOptions, " +
        "powerLimitation=$powerLimitation, " +
        "position=$position" +
        ")"
}
