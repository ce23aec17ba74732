/*
 * The pressures of one tyre in a status report: the current one, the desired one and their
 * difference, each with whether the vehicle supports and measured it.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.json.IntEnum
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class TyreStatus(
    val pressure: TyrePressure?,
    val desiredPressure: TyrePressure?,
    val pressureDifference: TyrePressure?
) : JSONSerializable {

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("pressure", pressure?.serialize())
        .putOpt("desiredPressure", desiredPressure?.serialize())
        .putOpt("pressureDifference", pressureDifference?.serialize())

    enum class PressureStatus(override val value: Int) : IntEnum {
        VALID(0),
        INVALID(1),
        UNSUPPORTED(2)
    }

    companion object : JSONInstantiator<TyreStatus> {
        override fun fromJson(jsonObject: JSONObject): TyreStatus = TyreStatus(
            pressure = jsonObject.optJSONObject("pressure")?.let { TyrePressure.fromJson(it) },
            desiredPressure = jsonObject.optJSONObject("desiredPressure")?.let { TyrePressure.fromJson(it) },
            pressureDifference = jsonObject.optJSONObject("pressureDifference")?.let { TyrePressure.fromJson(it) }
        )

        /**
         * Null when the report holds none of the three fields; a field with an unknown text id
         * or a valid reading without a value throws.
         */
        @Throws(StatusReportError::class)
        internal fun fromFields(current: Field?, desired: Field?, difference: Field?): TyreStatus? {
            if (current == null && desired == null && difference == null) return null
            return TyreStatus(
                TyrePressure.fromField(current),
                TyrePressure.fromField(desired),
                TyrePressure.fromField(difference)
            )
        }
    }
}
