/*
 * Combines the optional departure timer report, the climatisation state report and two vehicle
 * clock readings from the heating status call. The secondary constructor reads the vehicle API
 * JSON, while Deserializer.fromJson reads what serialize writes, so those two must agree on key
 * names. Every field may be absent. serialize leaves null fields out, and fromJson's optional
 * lookups turn them back into null.
 */
package technology.cariad.cat.mbb.remoteheating

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.optDate
import technology.cariad.cat.utility.extensions.optDateFormatted
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putDateOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class HeatingReport(
    val departureTimersReport: DepartureTimersReport?,
    val climatisationStateReport: ClimatisationStateReport?,
    val instrumentClusterTime: Date?,
    val vehicleParkingClock: Date?
) : JSONSerializable {

    /**
     * Only the departure timers report receives supportsUTCDateFormat; the climatisation report
     * goes through its own API decoder.
     */
    constructor(jsonObject: JSONObject, supportsUTCDateFormat: Boolean) : this(
        departureTimersReport = jsonObject.optObjectInstance("departureTimersReport") {
            DepartureTimersReport(it, supportsUTCDateFormat)
        },
        climatisationStateReport = jsonObject.optObjectInstance("climatisationStateReport") {
            ClimatisationStateReport.Deserializer.fromStatusJson(it)
        },
        instrumentClusterTime = jsonObject.optDateFormatted(
            dateFormatter = DateFormatting.dateTimeFormatter,
            key = "instrumentClusterTime"
        ),
        vehicleParkingClock = jsonObject.optDateFormatted(
            dateFormatter = DateFormatting.utcFormatter,
            key = "vehicleParkingClock"
        )
    )

    /**
     * Dates are written with putDateOmitNull and read back in fromJson with optDate, not with the
     * API formatters the constructor uses.
     */
    override fun serialize(): JSONObject {
        val json = JSONObject()
            .putSerializableOmitNull(departureTimersReport, key = "departureTimersReport")
            .putSerializableOmitNull(climatisationStateReport, key = "climatisationStateReport")
            .putDateOmitNull(instrumentClusterTime, key = "instrumentClusterTime")
            .putDateOmitNull(vehicleParkingClock, key = "vehicleParkingClock")

        return json
    }

    companion object Deserializer : JSONInstantiator<HeatingReport> {
        /**
         * Nested reports are rebuilt with their own Deserializers, so each of them must read its
         * own serialize output.
         */
        override fun fromJson(jsonObject: JSONObject): HeatingReport = HeatingReport(
            departureTimersReport = jsonObject.optObjectInstantiated(
                instantiator = DepartureTimersReport.Deserializer,
                "departureTimersReport"
            ),
            climatisationStateReport = jsonObject.optObjectInstantiated(
                instantiator = ClimatisationStateReport.Deserializer,
                "climatisationStateReport"
            ),
            instrumentClusterTime = jsonObject.optDate(key = "instrumentClusterTime"),
            vehicleParkingClock = jsonObject.optDate(key = "vehicleParkingClock")
        )
    }

    /**
     * Compares all four fields by value, and Date equality is by instant; hashCode combines the
     * same fields in the same order, counting null as 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeatingReport) return false

        if (departureTimersReport != other.departureTimersReport) return false
        if (climatisationStateReport != other.climatisationStateReport) return false
        if (instrumentClusterTime != other.instrumentClusterTime) return false
        if (vehicleParkingClock != other.vehicleParkingClock) return false

        return true
    }

    override fun hashCode(): Int {
        var result = departureTimersReport?.hashCode() ?: 0
        result = 31 * result + (climatisationStateReport?.hashCode() ?: 0)
        result = 31 * result + (instrumentClusterTime?.hashCode() ?: 0)
        result = 31 * result + (vehicleParkingClock?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "HeatingReport(departureTimersReport=$departureTimersReport, " +
                "climatisationStateReport=$climatisationStateReport, " +
                "instrumentClusterTime=$instrumentClusterTime, " +
                "vehicleParkingClock=$vehicleParkingClock" +
                ")"
    }
}
