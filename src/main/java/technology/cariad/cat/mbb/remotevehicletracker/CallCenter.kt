/*
 * Holds a call center phone number and converts it to and from JSON in two shapes: the nested
 * server response and the flat form this class writes itself.
 */
package technology.cariad.cat.mbb.remotevehicletracker

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * This data class represents the
 * phone number of a remote vehicle tracker call center.
 */
data class CallCenter(val phoneNumber: String) : JSONSerializable {

    /**
     * Reads the flat form that serialize writes, so a stored CallCenter comes back from its
     * phoneNumber key.
     */
    companion object Deserializer : JSONInstantiator<CallCenter> {
        override fun fromJson(jsonObject: JSONObject): CallCenter =
            CallCenter(
                phoneNumber = jsonObject.getStringPath("phoneNumber")
            )
    }

    /**
     * Builds from the server payload, where the number sits under callInfo and then
     * callCenterPhoneNumber rather than at the top level.
     */
    constructor(
        jsonObject: JSONObject
    ) : this(
        phoneNumber = jsonObject.getStringPath("callInfo", "callCenterPhoneNumber")
    )

    override fun serialize(): JSONObject =
        JSONObject()
            .putString(phoneNumber, "phoneNumber")

}
