/*
 * Holds a vehicle's maintenance figures and two warnings, all optional, and moves them between
 * three forms. The figures are oil-service and inspection distance and time, monthly mileage and
 * AdBlue range. fromJson and serialize read and write the same eight JSON keys, so output from one
 * can be fed back into the other. fromFieldDict builds the object from a status report's
 * FieldDict, turning raw integers into kilometre and day measurements and mapping two report
 * fields to warnings. It returns null when the report carries none of these values, so callers get
 * either no status or one with at least one member set.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

/**
 * Every member is nullable and is absent on its own, so a missing value never affects the others.
 */
data class ServiceStatus(
    val nextOilServiceDistance: DistanceMeasurement?,
    val nextOilServiceTime: TimeMeasurement?,
    val nextServiceDistance: DistanceMeasurement?,
    val nextServiceTime: TimeMeasurement?,
    val monthlyMileage: DistanceMeasurement?,
    val oilServiceWarning: Warning?,
    val serviceWarning: Warning?,
    val adBlueRange: DistanceMeasurement?
): JSONSerializable {
    companion object: JSONInstantiator<ServiceStatus> {
        /**
         * Each member is read from its same-named key through optObjectInstantiated, using the
         * matching instantiator: DistanceMeasurement, TimeMeasurement or Warning. These keys must
         * stay in step with the ones written in serialize.
         */
        override fun fromJson(jsonObject: JSONObject): ServiceStatus {
            return ServiceStatus(
                nextOilServiceDistance = jsonObject.optObjectInstantiated(
                    DistanceMeasurement,
                    "nextOilServiceDistance"
                ),
                nextOilServiceTime = jsonObject.optObjectInstantiated(
                    TimeMeasurement,
                    "nextOilServiceTime"
                ),
                nextServiceDistance = jsonObject.optObjectInstantiated(
                    DistanceMeasurement,
                    "nextServiceDistance"
                ),
                nextServiceTime = jsonObject.optObjectInstantiated(
                    TimeMeasurement,
                    "nextServiceTime"
                ),
                monthlyMileage = jsonObject.optObjectInstantiated(
                    DistanceMeasurement,
                    "monthlyMileage"
                ),
                oilServiceWarning = jsonObject.optObjectInstantiated(
                    Warning,
                    "oilServiceWarning"
                ),
                serviceWarning = jsonObject.optObjectInstantiated(
                    Warning,
                    "serviceWarning"
                ),
                adBlueRange = jsonObject.optObjectInstantiated(
                    DistanceMeasurement,
                    "adBlueRange"
                )
            )
        }

        internal fun fromFieldDict(fieldDict: FieldDict): ServiceStatus? {
            // Six integers are read by StatusReportKey. Each may be null, and a null one is then
            // left out rather than defaulted to zero.
            val nextOilServiceDistanceValue =
                fieldDict.getInteger(StatusReportKey.MAINTENANCE_INTERVAL_DISTANCE_TO_OIL_CHANGE)

            val nextOilServiceTimeValue =
                fieldDict.getInteger(StatusReportKey.MAINTENANCE_INTERVAL_TIME_TO_OIL_CHANGE)

            val nextServiceDistanceValue =
                fieldDict.getInteger(StatusReportKey.MAINTENANCE_INTERVAL_DISTANCE_TO_INSPECTION)

            val nextServiceTimeValue =
                fieldDict.getInteger(StatusReportKey.MAINTENANCE_INTERVAL_TIME_TO_INSPECTION)

            val monthlyMileageValue =
                fieldDict.getInteger(StatusReportKey.MAINTENANCE_INTERVAL_MONTHLY_MILEAGE)

            val adBlueRangeValue =
                fieldDict.getInteger(StatusReportKey.MAINTENANCE_INTERVAL_AD_BLUE_RANGE)

            // The four time-to-service values, distance and time, are stored negated. For example,
            // a raw -1500 becomes 1500 km, and a raw 30 becomes -30 days.
            val nextOilServiceDistance = nextOilServiceDistanceValue?.let {
                DistanceMeasurement(
                    value = -it.toDouble(),
                    unit = DistanceUnit.KILOMETER
                )
            }

            val nextOilServiceTime = nextOilServiceTimeValue?.let {
                TimeMeasurement(
                    value = -it.toDouble(),
                    unit = TimeUnit.DAY
                )
            }

            val nextServiceDistance = nextServiceDistanceValue?.let {
                DistanceMeasurement(
                    value = -it.toDouble(),
                    unit = DistanceUnit.KILOMETER
                )
            }

            val nextServiceTime = nextServiceTimeValue?.let {
                TimeMeasurement(
                    value = -it.toDouble(),
                    unit = TimeUnit.DAY
                )
            }

            // Monthly mileage and AdBlue range keep their sign, so a raw 1200 stays 1200 km.
            val monthlyMileage = monthlyMileageValue?.let {
                DistanceMeasurement(
                    value = it.toDouble(),
                    unit = DistanceUnit.KILOMETER
                )
            }

            val adBlueRange = adBlueRangeValue?.let {
                DistanceMeasurement(
                    value = it.toDouble(),
                    unit = DistanceUnit.KILOMETER
                )
            }

            // The oil-change warning comes from its own report field, while the inspection alarm
            // field below feeds serviceWarning. A null from Warning.fromField counts as absent in
            // the check that follows.
            val oilServiceWarning = Warning.fromField(fieldDict.getField(
                StatusReportKey.WARNING_OIL_CHANGE
            ))

            val generalServiceWarning = Warning.fromField(fieldDict.getField(
                StatusReportKey.MAINTENANCE_INTERVAL_ALARM_INSPECTION
            ))

            // The check covers all eight values. A report with only an oil-change warning still
            // yields a ServiceStatus, with the other seven members null.
            return if (
                nextOilServiceDistance != null
                || nextOilServiceTime != null
                || nextServiceDistance != null
                || nextServiceTime != null
                || monthlyMileage != null
                || oilServiceWarning != null
                || generalServiceWarning != null
                || adBlueRange != null
            ) {
                ServiceStatus(
                    nextOilServiceDistance = nextOilServiceDistance,
                    nextOilServiceTime = nextOilServiceTime,
                    nextServiceDistance = nextServiceDistance,
                    nextServiceTime = nextServiceTime,
                    monthlyMileage = monthlyMileage,
                    oilServiceWarning = oilServiceWarning,
                    serviceWarning = generalServiceWarning,
                    adBlueRange = adBlueRange
                )
            } else {
                // Null is returned instead of an all-null object, so an empty ServiceStatus never
                // comes out of this path.
                null
            }
        }
    }

    /**
     * Writes each member under the same key fromJson reads, through chained
     * putSerializableOmitNull calls that each return the JSONObject for the next call.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putSerializableOmitNull(this.nextOilServiceDistance, "nextOilServiceDistance")
            .putSerializableOmitNull(this.nextOilServiceTime, "nextOilServiceTime")
            .putSerializableOmitNull(this.nextServiceDistance, "nextServiceDistance")
            .putSerializableOmitNull(this.nextServiceTime, "nextServiceTime")
            .putSerializableOmitNull(this.monthlyMileage, "monthlyMileage")
            .putSerializableOmitNull(this.oilServiceWarning, "oilServiceWarning")
            .putSerializableOmitNull(this.serviceWarning, "serviceWarning")
            .putSerializableOmitNull(this.adBlueRange, "adBlueRange")
    }
}
