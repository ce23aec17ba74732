/*
 * Wraps the appointments of one vehicle. It is read from the server payload or from the app's own
 * serialized form, and serialize writes only the latter.
 */
package technology.cariad.cat.mbb.serviceappointment

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.decodeListWithInstantiator
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Model class for a list of service appointments
 */
data class ServiceAppointmentList(
    val serviceAppointments: List<ServiceAppointment>
) : JSONSerializable {

    /**
     * In the server payload the entries sit under "AppointmentData" and then "Appointment". Each
     * entry is built with ServiceAppointment's server-format constructor.
     */
    internal constructor(jsonObject: JSONObject) : this(
        serviceAppointments = jsonObject.decodeListInstantiated("AppointmentData", "Appointment") { ServiceAppointment(it) }.toList(),
    )

    override fun serialize(): JSONObject = JSONObject()
        .putCollection(serviceAppointments, "serviceAppointments")

    companion object : JSONInstantiator<ServiceAppointmentList> {
        // Reads the flat "serviceAppointments" array written by serialize, using
        // ServiceAppointment's companion as the instantiator for each entry.
        override fun fromJson(jsonObject: JSONObject): ServiceAppointmentList {
            return ServiceAppointmentList(
                serviceAppointments = jsonObject.decodeListWithInstantiator(ServiceAppointment, "serviceAppointments").toList()
            )
        }
    }
}
