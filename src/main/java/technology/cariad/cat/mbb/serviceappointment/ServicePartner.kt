/*
 * The service partner of an appointment: its partner id and its name.
 */
package technology.cariad.cat.mbb.serviceappointment

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class ServicePartner(
    val partnerId: String?,
    val name: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        partnerId = jsonObject.optJSONObject("partnerId")?.optString("content")?.ifEmpty { null },
        name = jsonObject.optJSONObject("name")?.optString("content")?.ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("partnerId", partnerId)
        .putOpt("name", name)

    companion object : JSONInstantiator<ServicePartner> {
        override fun fromJson(jsonObject: JSONObject): ServicePartner = ServicePartner(
            partnerId = jsonObject.optString("partnerId").ifEmpty { null },
            name = jsonObject.optString("name").ifEmpty { null }
        )
    }
}
