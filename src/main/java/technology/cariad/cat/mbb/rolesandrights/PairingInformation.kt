/*
 * The pairing of the user with the vehicle as the backend reports it: the pairing status and,
 * while the pairing waits for the vehicle, the code to enter there.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class PairingInformation(
    val pairingStatus: String?,
    val pairingCode: String?
) : JSONSerializable {

    /**
     * Reads the "pairingInfo" object of the backend's answer.
     */
    constructor(jsonObject: JSONObject) : this(
        pairingStatus = jsonObject.optString("pairingStatus").ifEmpty { null },
        pairingCode = jsonObject.optString("pairingCode").ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("pairingStatus", pairingStatus)
        .putOpt("pairingCode", pairingCode)

    companion object : JSONInstantiator<PairingInformation> {
        override fun fromJson(jsonObject: JSONObject): PairingInformation = PairingInformation(jsonObject)
    }
}
