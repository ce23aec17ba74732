/*
 * Models one remote vehicle action as it passes through kotlinx.serialization. It carries the
 * capability it targets, the two request ids, an optional status, operation and path, free-form
 * parameters, a refresh flag and a timestamp. Status and Operation.Type are string-backed value
 * classes whose companions list the known values. An operation's HTTP method travels as its plain
 * name string through a custom serializer. Equality, hashing and the text form are written by
 * hand, so two reports of the same request compare alike whatever their timestamp.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import io.ktor.http.HttpMethod
import kotlinx.serialization.Contextual
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import java.time.OffsetDateTime

/**
 * The nullable status, operation and path have no defaults, so with default Json settings their
 * keys must be present in the input, though they may hold null. Only parameters may be missing.
 */
@Serializable
data class VehicleAction(
    @Serializable(with = Capability.IdentifierSerializer::class)
    val capabilityId: Capability.Identifier,
    val bffRequestId: String,
    val vehicleRequestId: String,
    val status: Status?,
    val operation: Operation?,
    val path: String?,
    @Contextual val parameters: Any? = null,
    val requiresRefresh: Boolean,
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    val timestamp: OffsetDateTime,
) {
    // Defaults to the BFF request id when absent from the payload.
    val requestID: String = bffRequestId

    // requiresRefresh, timestamp and requestID are not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VehicleAction

        if (capabilityId != other.capabilityId) return false
        if (bffRequestId != other.bffRequestId) return false
        if (vehicleRequestId != other.vehicleRequestId) return false
        if (status != other.status) return false
        if (operation != other.operation) return false
        if (path != other.path) return false
        // Compared with the runtime object's own equals, so whether two payloads match depends on
        // the type that the contextual serializer produced.
        if (parameters != other.parameters) return false

        return true
    }

    /**
     * Hashes exactly the fields that equals compares, multiplying the running result by 31 before
     * adding each one and using 0 for null. This keeps equal actions in the same hash bucket: two
     * actions that differ only in timestamp or requiresRefresh give the same value.
     */
    override fun hashCode(): Int {
        var result = capabilityId.hashCode()
        result = 31 * result + bffRequestId.hashCode()
        result = 31 * result + vehicleRequestId.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (operation?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (parameters?.hashCode() ?: 0)
        return result
    }

    /**
     * Labels bffRequestId as requestID and vehicleRequestId as vcfRequestID, and leaves out
     * requiresRefresh, so the text matches neither the property names nor the full state.
     */
    override fun toString(): String =
        "VehicleAction(capabilityId=$capabilityId, requestID='$bffRequestId', vcfRequestID='$vehicleRequestId', " +
            "status=$status, operation=$operation, path=$path, parameters=$parameters, timesamp=$timestamp)"

    /**
     * Wraps the raw status string. Because the constructor is private, code can only use the
     * companion constants. As a serializable value class, though, it is encoded as the bare
     * string, and decoding accepts any string. An unrecognised status therefore still yields a
     * Status that equals none of the constants. Two Status values are equal when their raw strings
     * are equal.
     */
    @Serializable
    @JvmInline
    @Suppress("EnumEntryName", "PropertyName")
    value class Status private constructor(private val rawValue: String) {
        /**
         * Each constant's raw string is the exact wire text, matched case-sensitively. A few, such
         * as profilestatus and timerstatus, have no underscore even though their property names
         * are camel-cased.
         */
        companion object {
            val aborted = Status("aborted")
            val cancelled = Status("cancelled")
            val cancelledCentralLocking = Status("cancelled_central_locking")
            val chargingFinished = Status("charging_finished")
            val chargingStarted = Status("charging_started")
            val childLockedInCar = Status("child_locked_in_car")
            val climatisationStarted = Status("climatisation_started")
            val climatisationStopped = Status("climatisation_stopped")
            val delayed = Status("delayed")
            val error = Status("error")
            val errorMissingMbbUser = Status("error_missing_mbb_user")
            val errorUnauthorized = Status("error_unauthorized")
            val fail = Status("fail")
            val failBatteryConditioningPriority = Status("fail_battery_conditioning_priority")
            val failBatteryLow = Status("fail_battery_low")
            val failCentralLockingProblem = Status("fail_central_locking_problem")
            val failChargePlugNotConnected = Status("fail_charge_plug_not_connected")
            val failChargeInfrastructure = Status("fail_charge_infrastructure")
            val failChargingPriority = Status("fail_charging_priority")
            val failConnectionProblem = Status("fail_connection_problem")
            val failConservationCharging = Status("fail_conservation_charging")
            val failDoorOpen = Status("fail_door_open")
            val failExternalPowerSupply = Status("fail_external_power_supply")
            val failFuelLow = Status("fail_fuel_low")
            val failFullPrivacyMode = Status("fail_full_privacy_mode")
            val failHoodOpen = Status("fail_hood_open")
            val failIgnitionOn = Status("fail_ignition_on")
            val failKeyInsideVehicle = Status("fail_key_inside_vehicle")
            val failMisuseProtection = Status("fail_misuse_protection")
            val failNoExternalPower = Status("fail_no_external_power")
            val failNotParkedCorrectly = Status("fail_not_parked_correctly")
            val failOvertempSocket = Status("fail_overtemp_socket")
            val failParkingBreakNotEngaged = Status("fail_parking_break_not_engaged")
            val failPlugAutolockError = Status("fail_plug_autolock_error")
            val failPlugDisconnected = Status("fail_plug_disconnected")
            val failPlugError = Status("fail_plug_error")
            val failRequestInProgress = Status("fail_request_in_progress")
            val failRoofOpen = Status("fail_roof_open")
            val failSettingsRejected = Status("fail_settings_rejected")
            val failTrunkOpen = Status("fail_trunk_open")
            val failVehicleIsOffline = Status("fail_vehicle_is_offline")
            val failVehicleMoving = Status("fail_vehicle_moving")
            val failVehicleNotReacting = Status("fail_vehicle_not_reacting")
            val failVehicleTimeout = Status("fail_vehicle_timeout")
            val inProgress = Status("in_progress")
            val mode = Status("mode")
            val navigationTargetSocReached = Status("navigation_target_soc_reached")
            val offline = Status("offline")
            val online = Status("online")
            val pollingTimeout = Status("polling_timeout")
            val profileStatus = Status("profilestatus")
            val speedExceeded = Status("speed_exceeded")
            val speedExceedEnded = Status("speed_exceed_ended")
            val status = Status("status")
            val queued = Status("queued")
            val successful = Status("successful")
            val targetSocNotReachable = Status("target_soc_not_reachable")
            val targetSocReached = Status("target_soc_reached")
            val theftalarmInterior = Status("theftalarm_interior")
            val theftalarmExterior = Status("theftalarm_exterior")
            val theftalarmMovement = Status("theftalarm_movement")
            val theftalarmTrailer = Status("theftalarm_trailer")
            val theftalarmUnknown = Status("theftalarm_unknown")
            val timeout = Status("timeout")
            val timerStatus = Status("timerstatus")
            val unavailable = Status("unavailable")
            val update = Status("update")
            val vehicleEntersZone = Status("vehicle_enters_zone")
            val vehicleExitsZone = Status("vehicle_exits_zone")
            val warningDailyPowerBudget = Status("warning_daily_power_budget")
            val warningInsufficientBatteryLevel = Status("warning_insufficient_battery_level")
            val warningSlowCharging = Status("warning_slow_charging")

            /**
             * Wraps a status as the backend sends it, e.g. in a push notification's result; an
             * unknown string gives a Status that equals none of the constants.
             */
            fun requireRawValue(rawValue: String): Status = Status(rawValue)
        }
    }

    /**
     * Pairs the kind of action requested with the HTTP method used to send it. Both fields are
     * required when decoding.
     */
    @Serializable
    data class Operation(val type: Type, @Serializable(with = HttpMethodSerializer::class) val httpMethod: HttpMethod) {
        /**
         * Same pattern as Status, but rawValue is public, so callers can read the wire text; for
         * example, lock.rawValue is "lock". Unknown strings also decode to a Type that matches no
         * constant.
         */
        @Serializable
        @JvmInline
        value class Type private constructor(val rawValue: String) {
            companion object {
                val configuration = Type("configuration")
                val lock = Type("lock")
                val mode = Type("mode")
                val pair = Type("pair")
                val profiles = Type("profiles")
                val settings = Type("settings")
                val start = Type("start")
                val stop = Type("stop")
                val timers = Type("timers")
                val unlock = Type("unlock")
                val unpair = Type("unpair")
                val wakeup = Type("wakeup")
            }
        }

        /**
         * Maps HttpMethod to and from its bare name string rather than an object with fields.
         */
        object HttpMethodSerializer : KSerializer<HttpMethod> {
            override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor("HttpMethodSerializer", PrimitiveKind.STRING)

            /**
             * Wraps whatever string arrives without checking it. "GET" yields a method equal to
             * HttpMethod.Get, while "get" yields a distinct method that equals no predefined one.
             */
            override fun deserialize(decoder: Decoder): HttpMethod =
                HttpMethod(decoder.decodeString())

            override fun serialize(encoder: Encoder, value: HttpMethod) {
                // Writes only the method name, so decoding the output gives back an equal
                // HttpMethod.
                encoder.encodeString(value.value)
            }
        }
    }
}
