/*
 * Holds the pairing report, a single isPaired flag, and converts it to and from JSON. This is how
 * the report is stored and restored with the service.
 */
package technology.cariad.cat.mbb.mobiledevicepairing

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class PairingStatus(
    val isPaired: Boolean,
) : JSONSerializable {
    /**
     * Writes the flag under the key isPaired, so PairingStatus(true) becomes {"isPaired":true}.
     */
    override fun serialize(): JSONObject = JSONObject().putBoolean(isPaired, "isPaired")

    companion object : JSONInstantiator<PairingStatus> {
        // Reads the same key that serialize writes, so a serialized status comes back equal;
        // ServiceWithReport.restoreReport uses this companion in deserialize.
        override fun fromJson(jsonObject: JSONObject): PairingStatus =
            PairingStatus(jsonObject.getBooleanPath("isPaired"))
    }
}
