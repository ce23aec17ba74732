/*
 * Captures an oil level snapshot made of three independent, optional readings: a volume in liters,
 * a dipstick percentage and a minimum-oil warning. fromFieldDict builds it from a status report's
 * field dictionary and yields null when none of the three readings is present. serialize and
 * fromJson round-trip the object through its own keys and omit absent readings instead of writing
 * JSON nulls.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optDoubleOrNull
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putDoubleOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.VolumeMeasurement
import technology.cariad.cat.utility.measurement.VolumeUnit

/**
 * Any property may be null; the rule that at least one is set comes from fromFieldDict, not from
 * this constructor.
 */
class OilStatus(
    val currentOilLevel: VolumeMeasurement?,
    val currentDipstickPercentage: Double?,
    val minOilWarning: Warning?
) : JSONSerializable {

    /**
     * Absent readings are omitted, and the opt readers in fromJson restore them as null.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putSerializableOmitNull(currentOilLevel, CURRENT_OIL_LEVEL_KEY)
            .putDoubleOmitNull(currentDipstickPercentage, CURRENT_DIPSTICK_PERCENTAGE_KEY)
            .putSerializableOmitNull(minOilWarning, MIN_OIL_WARNING_KEY)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OilStatus) return false

        if (currentOilLevel != other.currentOilLevel) return false
        if (currentDipstickPercentage != other.currentDipstickPercentage) return false
        if (minOilWarning != other.minOilWarning) return false

        return true
    }

    override fun hashCode(): Int {
        var result = currentOilLevel?.hashCode() ?: 0
        result = 31 * result + (currentDipstickPercentage?.hashCode() ?: 0)
        result = 31 * result + (minOilWarning?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "OilStatus(" +
                "currentOilLevel=$currentOilLevel, " +
                "currentDipstickPercentage=$currentDipstickPercentage, " +
                "minOilWarning=$minOilWarning" +
                ")"

    companion object : JSONInstantiator<OilStatus> {
        override fun fromJson(jsonObject: JSONObject) =
            OilStatus(
                currentOilLevel = jsonObject.optObjectInstantiated(VolumeMeasurement, CURRENT_OIL_LEVEL_KEY),
                currentDipstickPercentage = jsonObject.optDoubleOrNull(CURRENT_DIPSTICK_PERCENTAGE_KEY),
                minOilWarning = jsonObject.optObjectInstantiated(Warning, MIN_OIL_WARNING_KEY)
            )

        private const val CURRENT_OIL_LEVEL_KEY = "currentOilLevel"
        private const val CURRENT_DIPSTICK_PERCENTAGE_KEY = "currentDipstickPercentage"
        private const val MIN_OIL_WARNING_KEY = "minOilWarning"

        /**
         * Example: a dictionary holding only a dipstick value of 75.0 yields OilStatus(null, 75.0,
         * null), while a dictionary with none of the three oil keys yields null.
         */
        fun fromFieldDict(fieldDict: FieldDict): OilStatus? {
            // The raw number is taken as liters and wrapped in a VolumeMeasurement with the LITER
            // unit; a missing value stays null.
            val currentOilLevel = fieldDict.getDouble(StatusReportKey.OIL_LEVEL_AMOUNT_IN_LITERS)
                ?.let { VolumeMeasurement(value = it, unit = VolumeUnit.LITER) }
            val currentDipstickPercentage = fieldDict.getDouble(StatusReportKey.OIL_LEVEL_DIPSTICK_PERCENTAGE)
            // A null result from Warning.fromField counts as an absent warning in the check below.
            val minOilWarning = Warning.fromField(fieldDict.getField(StatusReportKey.OIL_LEVEL_MINIMUM_WARNING))

            // Returning null instead of an all-null object lets callers treat missing oil data as
            // no oil status at all.
            return if (currentOilLevel == null && currentDipstickPercentage == null && minOilWarning == null) {
                null
            } else {
                OilStatus(
                    currentOilLevel = currentOilLevel,
                    currentDipstickPercentage = currentDipstickPercentage,
                    minOilWarning = minOilWarning
                )
            }
        }
    }
}
