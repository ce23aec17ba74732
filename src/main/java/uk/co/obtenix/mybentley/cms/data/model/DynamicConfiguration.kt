/*
 * Holds remotely controlled settings (a minimum app version and a maintenance window with a
 * separate information window) and converts them to and from a flat JSONObject with fixed keys.
 * The JSON constructor and the companion's fromJson build the same result. Both wrap the version
 * string in ForcedAppVersion and parse the four date strings into a MaintenanceMode with the
 * shared formatter. serialize writes the same keys back, and kotlinx serialization uses
 * MaintenanceModeSerializer for the maintenance field. equals and hashCode compare the nested
 * values, so two instances with equal nested content match.
 */
package uk.co.obtenix.mybentley.cms.data.model

import java.time.format.DateTimeFormatter

import kotlinx.serialization.Serializable

import org.json.JSONObject

import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.extensions.tryParseOffsetDateTime
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

import technology.cariad.cat.utility.result.getResultOrNull

/**
 * These values define data that can be changed remotely of the app by the CMS
 */
@Serializable
data class DynamicConfiguration(
    val forcedAppVersion: ForcedAppVersion? = null,
    @Serializable(with = MaintenanceModeSerializer::class)
    val maintenanceMode: MaintenanceMode? = null
): JSONSerializable {

    /**
     * From String key-value pair to [DynamicConfiguration]
     */
    constructor(jsonObject: JSONObject) : this(
        forcedAppVersion = ForcedAppVersion(jsonObject.optStringOrNull("minimumVersionWithoutForcedUpdateNoticeAndroid")),
        maintenanceMode = MaintenanceMode(
            startDate = jsonObject.optStringOrNull("maintenanceModeStartDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull(),
            endDate = jsonObject.optStringOrNull("maintenanceModeEndDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull(),
            informationStartDate = jsonObject.optStringOrNull("preMigrationInformationStartDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull(),
            informationEndDate = jsonObject.optStringOrNull("preMigrationInformationEndDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull()
        )
    )

    /**
     * From [DynamicConfiguration] to String key-value pair
     */
    override fun serialize(): JSONObject = JSONObject()
        .putStringOmitNull(forcedAppVersion?.minimumForcedAppVersion, "minimumVersionWithoutForcedUpdateNoticeAndroid")
        .putStringOmitNull(maintenanceMode?.startDate?.toString(), "maintenanceModeStartDate")
        .putStringOmitNull(maintenanceMode?.endDate?.toString(), "maintenanceModeEndDate")
        .putStringOmitNull(maintenanceMode?.informationStartDate?.toString(), "preMigrationInformationStartDate")
        .putStringOmitNull(maintenanceMode?.informationEndDate?.toString(), "preMigrationInformationEndDate")

    // Compares the nested values field by field
    override fun equals(other: Any?): Boolean {
        // Same reference needs no field checks.
        if (this === other) return true
        // An exact class check rejects null and any other type before the cast below.
        if (javaClass != other?.javaClass) return false

        other as DynamicConfiguration

        // Each check reads through the nullable nested object, so a missing object compares as
        // null. A null forcedAppVersion therefore differs from ForcedAppVersion(null), because the
        // latter's flag defaults to true.
        if (forcedAppVersion?.minimumForcedAppVersion != other.forcedAppVersion?.minimumForcedAppVersion) return false
        if (forcedAppVersion?.isForcedUpdateEnabled != other.forcedAppVersion?.isForcedUpdateEnabled) return false
        if (maintenanceMode?.startDate != other.maintenanceMode?.startDate) return false
        if (maintenanceMode?.endDate != other.maintenanceMode?.endDate) return false
        if (maintenanceMode?.informationStartDate != other.maintenanceMode?.informationStartDate) return false
        if (maintenanceMode?.informationEndDate != other.maintenanceMode?.informationEndDate) return false
        if (maintenanceMode?.isMaintenanceModeEnabled != other.maintenanceMode?.isMaintenanceModeEnabled) return false
        return true
    }

    // Boolean flags are left out of the hash
    override fun hashCode(): Int {
        // Standard 31-multiplier fold with 0 for missing values. Every hashed field is also
        // compared in equals, so equal instances always get equal hashes.
        var result = forcedAppVersion?.minimumForcedAppVersion?.hashCode() ?: 0
        result = 31 * result + (maintenanceMode?.startDate?.hashCode() ?: 0)
        result = 31 * result + (maintenanceMode?.endDate?.hashCode() ?: 0)
        result = 31 * result + (maintenanceMode?.informationStartDate?.hashCode() ?: 0)
        result = 31 * result + (maintenanceMode?.informationEndDate?.hashCode() ?: 0)
        return result
    }

    /**
     * The companion is the JSONInstantiator, so DynamicConfiguration.fromJson(json) works without
     * an instance.
     */
    companion object : JSONInstantiator<DynamicConfiguration> {

        /**
         * ISO_OFFSET_DATE_TIME needs a trailing offset such as +01:00 or Z. A string without one
         * fails to parse, and that field ends up null.
         */
        val formatter: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME

        /**
         * A missing key or a rejected date leaves only that field null. Both nested objects are
         * always created, even for an empty JSONObject.
         */
        override fun fromJson(jsonObject: JSONObject): DynamicConfiguration =
            DynamicConfiguration(
                forcedAppVersion = ForcedAppVersion(jsonObject.optStringOrNull("minimumVersionWithoutForcedUpdateNoticeAndroid")),
                maintenanceMode = MaintenanceMode(
                    startDate = jsonObject.optStringOrNull("maintenanceModeStartDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull(),
                    endDate = jsonObject.optStringOrNull("maintenanceModeEndDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull(),
                    informationStartDate = jsonObject.optStringOrNull("preMigrationInformationStartDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull(),
                    informationEndDate = jsonObject.optStringOrNull("preMigrationInformationEndDate")?.tryParseOffsetDateTime(formatter)?.getResultOrNull()
                )
            )
    }
}
