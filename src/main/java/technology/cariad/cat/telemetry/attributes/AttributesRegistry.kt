/*
 * Holds per-user and per-vehicle attribute maps and writes a user id or VIN onto an OpenTelemetry
 * SpanBuilder as a span attribute. Before writing, each setter looks the id up in its map and
 * passes the result, which may be null, to NullCheck.getNullCheckedObject. The companion exposes
 * one shared default instance.
 */
package technology.cariad.cat.telemetry.attributes

import io.opentelemetry.api.trace.SpanBuilder
import unnamed.NullCheck

internal class AttributesRegistry(
    @Suppress("UNUSED_PARAMETER") appAttributes: AppAttributes?,
    private val userIdToUserAttributes: Map<String, UserAttributes>,
    private val vinToVehicleAttributes: Map<String, VehicleAttributes>
) {

    companion object {
        /**
         * Built once with both maps empty, so every lookup in it yields null.
         */
        val defaultRegistry = AttributesRegistry(
            appAttributes = null,
            userIdToUserAttributes = emptyMap(),
            vinToVehicleAttributes = emptyMap()
        )

        fun getDefault(): AttributesRegistry {
            return defaultRegistry
        }
    }

    fun applyDefaults(spanBuilder: SpanBuilder) {
    }

    /**
     * The attribute is set from the userId argument, not from the looked-up UserAttributes.
     */
    fun setUserIdAttribute(spanBuilder: SpanBuilder, userId: String) {
        val userAttributes = userIdToUserAttributes[userId]
        NullCheck.getNullCheckedObject(userAttributes)

        spanBuilder.setAttribute("vwg.user.id", userId)
    }

    fun setVinAttribute(spanBuilder: SpanBuilder, vin: String) {
        val vehicleAttributes = vinToVehicleAttributes[vin]
        NullCheck.getNullCheckedObject(vehicleAttributes)

        spanBuilder.setAttribute("vwg.vehicle.vin", vin)
    }

    /**
     * Only the two maps are compared, so registries built with different app attributes but equal
     * maps are equal, and hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttributesRegistry) return false

        if (userIdToUserAttributes != other.userIdToUserAttributes) return false
        if (vinToVehicleAttributes != other.vinToVehicleAttributes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = userIdToUserAttributes.hashCode()
        result = 31 * result + vinToVehicleAttributes.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttributesRegistry(appAttributes=${null}, userIdToUserAttributes=$userIdToUserAttributes, vinToVehicleAttributes=$vinToVehicleAttributes)"
    }
}
