/*
 * Models one appointment with two JSON shapes. The server shape is read by the internal
 * constructor, and the app's own shape is written by serialize and read back by fromJson.
 */
package technology.cariad.cat.mbb.serviceappointment

import java.util.Date
import org.json.JSONObject
import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.getDateFormatted
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * ServiceAppointment
 *
 * A service appointment that is assigned to a vehicle
 *
 * @property date The date of the appointment
 * @property servicePartner The service partner of the appointment, if any
 */
data class ServiceAppointment(
    val date: Date,
    val servicePartner: ServicePartner?
) : JSONSerializable {

    /**
     * Reads the server shape: an RFC 3339 "DateOfAppointment" and an optional "ServicePartnerID"
     * object passed to ServicePartner's JSON constructor.
     */
    internal constructor(jsonObject: JSONObject) : this(
        date = jsonObject.getDateFormatted(DateFormatting.rfc3339Formatter, "DateOfAppointment"),
        servicePartner = jsonObject.optObjectInstance("ServicePartnerID") { ServicePartner(it) }
    )

    /**
     * Writes the keys "date" and "servicePartner", which differ from the server keys, so this
     * output must be read back with fromJson and not with the JSONObject constructor.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putDate(date, "date")
            .putSerializableOmitNull(servicePartner, "servicePartner")

    companion object : JSONInstantiator<ServiceAppointment> {
        // Mirrors serialize. When the servicePartner key is absent, as putSerializableOmitNull
        // leaves it for a null partner, the partner should come back as null.
        override fun fromJson(jsonObject: JSONObject): ServiceAppointment {
            return ServiceAppointment(
                date = jsonObject.getDate("date"),
                servicePartner = jsonObject.optObjectInstantiated(ServicePartner, "servicePartner")
            )
        }
    }
}
