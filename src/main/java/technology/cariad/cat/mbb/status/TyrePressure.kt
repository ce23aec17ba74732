/*
 * Models one tyre's pressure status and measured pressure. It is built either from a raw
 * status-report Field through fromField, or from the JSON this class writes itself through
 * serialize and fromJson. Field parsing maps the textId to a status and reads a value and unit
 * only for valid readings. JSON parsing accepts the status either as a bare int or as an encoded
 * object.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeIntEnum
import technology.cariad.cat.utility.measurement.PressureMeasurement
import technology.cariad.cat.utility.measurement.PressureUnit

/**
 * Represents the [pressureStatus] and [pressure] of a single tire.
 *
 * @property pressureStatus Information regarding the tire and the status of the pressure.
 * @property pressure Measured pressure of the tire.
 */
data class TyrePressure(
    val pressureStatus: TyreStatus.PressureStatus?,
    val pressure: PressureMeasurement?
) : JSONSerializable {

    /**
     * Null members are omitted rather than written, so the output object may hold zero, one or
     * both keys.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putSerializableOmitNull(pressureStatus, "pressureStatus")
            .putSerializableOmitNull(pressure, "pressure")

    companion object : JSONInstantiator<TyrePressure> {
        // Accepts two JSON forms. A plain Int is looked up with findEnumByIntValue, and a
        // JSONObject is decoded with decodeIntEnum. An unknown int or any other type throws
        // JSONException.
        private fun parsePressureStatus(it: Any): TyreStatus.PressureStatus {
            if (it is Int) {
                return TyreStatus.PressureStatus::class.findEnumByIntValue(it)
                    ?: throw JSONException("pressureStatus invalid")
            }
            if (it !is JSONObject) throw JSONException("pressureStatus invalid")
            return (decodeIntEnum(TyreStatus.PressureStatus::class, it) as TyreStatus.PressureStatus)
        }

        // Returns null only for a null field. Otherwise the textId decides the status, and errors
        // are raised as StatusReportError subtypes rather than JSON exceptions.
        @Throws(StatusReportError.InvalidTextId::class, StatusReportError.ValueMissing::class)
        fun fromField(pressureField: Field?): TyrePressure? {
            var parsedPressureStatus: TyreStatus.PressureStatus? = null
            var parsedPressure: PressureMeasurement? = null
            if (pressureField != null) {
                when (val textId = pressureField.textId) {
                    "tyre_unsupported" -> {
                        parsedPressureStatus = TyreStatus.PressureStatus.UNSUPPORTED
                    }

                    "tyre_invalid" -> {
                        parsedPressureStatus = TyreStatus.PressureStatus.INVALID
                    }

                    "tyre_valid" -> {
                        parsedPressureStatus = TyreStatus.PressureStatus.VALID
                        // Only a valid reading needs a number. A valid tyre with no value throws
                        // ValueMissing instead of being reported with a null pressure.
                        val pressureValue = pressureField.asDouble() ?: throw StatusReportError.ValueMissing(
                            "value for ${pressureField.id} not found."
                        )
                        // The match is case-sensitive and falls back to kilopascal. For example,
                        // "Bar" gives BAR, but "bar" or a null unit gives KILOPASCAL with the
                        // value left unchanged.
                        val pressureUnit = when (pressureField.unit) {
                            "Bar" -> PressureUnit.BAR
                            "kPa" -> PressureUnit.KILOPASCAL
                            "PSI" -> PressureUnit.PSI
                            else -> PressureUnit.KILOPASCAL
                        }
                        parsedPressure = PressureMeasurement(pressureValue, pressureUnit)
                    }
                    else -> {
                        // Any other textId, such as an empty string, is rejected, and the field
                        // key and textId are named in the message.
                        throw StatusReportError.InvalidTextId(
                            "textId for ${pressureField.id} not valid. $textId"
                        )
                    }
                }
                // For "tyre_unsupported" and "tyre_invalid" this holds a status with a null
                // pressure.
                return TyrePressure(parsedPressureStatus, parsedPressure)
            }
            return null
        }

        // The opposite of serialize: the same two keys are read, the status through
        // parsePressureStatus and the pressure through PressureMeasurement's instantiator.
        override fun fromJson(jsonObject: JSONObject): TyrePressure =
            TyrePressure(
                jsonObject.optInstance("pressureStatus") { parsePressureStatus(it) },
                jsonObject.optObjectInstantiated(PressureMeasurement.Companion, "pressure")
            )
    }
}
