/*
 * Time measurement compared and hashed in milliseconds. convertTo returns the value unchanged when
 * the units match. Otherwise it converts the value to milliseconds with convertToMillis and from
 * there to the target with convertFromMillis, so each unit only needs a route to and from
 * milliseconds.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * Measurement utility for time.
 */
class TimeMeasurement : Measurement<TimeUnit> {

    override val defaultUnit: TimeUnit
        get() = TimeUnit.MILLISECOND

    /**
     * @constructor Creates an instance.
     */
    constructor(value: Double, unit: TimeUnit) : super(value, unit)

    /**
     * Deserializes a JSONObject when applicable.
     */
    companion object : JSONInstantiator<TimeMeasurement> {
        override fun fromJson(jsonObject: JSONObject): TimeMeasurement {
            val unitObject = jsonObject.getObjectPath("unit")
            val unitString = unitObject.getStringPath("value")

            // A unit string value of "day" maps straight to TimeUnit.DAY, so that case never goes
            // through decodeStringEnum.
            val unit = if (unitString == "day") {
                TimeUnit.DAY
            } else {
                decodeStringEnum(TimeUnit::class, unitObject) as TimeUnit
            }

            val value = jsonObject.getDoublePath("value")
            return TimeMeasurement(value, unit)
        }
    }

    override fun convertTo(target: TimeUnit): Double {
        if (target == unit) {
            return value
        }

        return convertFromMillis(convertToMillis(value, unit), target)
    }
}
