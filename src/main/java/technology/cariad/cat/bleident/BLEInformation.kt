/*
 * Holds one vehicle's BLE data: a VIN, several optional byte arrays, beacon major/minor and a
 * revision number. The class round-trips this data through JSON. serialize writes every field
 * under its own name. fromJson reads it back, nesting BeaconInformation as a sub-object. Because
 * Kotlin arrays compare by identity, equals and hashCode are written by hand to compare the arrays
 * by content, so two instances decoded from the same JSON are equal.
 */
package technology.cariad.cat.bleident

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getBase64Bytes
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optBase64Bytes
import technology.cariad.cat.utility.extensions.putBytes
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.toHexString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * The aggregated BLE information
 */
class BLEInformation(
    internal val vin: String,
    val publicKey: ByteArray?,
    val symmetricTransceiverSecret: ByteArray?,
    internal val symmetricTransceiverSecretInfotainment: ByteArray?,
    internal val infotainmentPublicKey: ByteArray?,
    internal val conModMobileDeviceSTS: ByteArray?,
    internal val infotainmentMobileDeviceSTS: ByteArray?,
    internal val beaconInformation: BeaconInformation,
    internal val revision: Int
) : JSONSerializable {

    /**
     * Arrays are compared with contentEquals rather than ==, which would compare references. Two
     * null arrays count as equal, while a null and an empty array do not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BLEInformation

        if (vin != other.vin) return false
        if (!publicKey.contentEquals(other.publicKey)) return false
        if (!symmetricTransceiverSecret.contentEquals(other.symmetricTransceiverSecret)) return false
        if (!symmetricTransceiverSecretInfotainment.contentEquals(other.symmetricTransceiverSecretInfotainment)) return false
        if (!infotainmentPublicKey.contentEquals(other.infotainmentPublicKey)) return false
        if (!conModMobileDeviceSTS.contentEquals(other.conModMobileDeviceSTS)) return false
        if (!infotainmentMobileDeviceSTS.contentEquals(other.infotainmentMobileDeviceSTS)) return false
        if (beaconInformation != other.beaconInformation) return false
        if (revision != other.revision) return false

        return true
    }

    /**
     * Must stay consistent with equals: contentHashCode hashes array contents, and a null array
     * contributes 0. Every field that equals compares is mixed in with the usual multiply-by-31
     * step.
     */
    override fun hashCode(): Int {
        var result = vin.hashCode()
        result = 31 * result + publicKey.contentHashCode()
        result = 31 * result + symmetricTransceiverSecret.contentHashCode()
        result = 31 * result + symmetricTransceiverSecretInfotainment.contentHashCode()
        result = 31 * result + infotainmentPublicKey.contentHashCode()
        result = 31 * result + conModMobileDeviceSTS.contentHashCode()
        result = 31 * result + infotainmentMobileDeviceSTS.contentHashCode()
        result = 31 * result + beaconInformation.hashCode()
        result = 31 * result + revision
        return result
    }

    /**
     * Writes the symmetric secret only under "symmetricTransceiverSecret", never under
     * "sharedTransceiverSecret", which fromJson also accepts.
     */
    override fun serialize(): JSONObject {

        return JSONObject()
            .putString(vin, "vin")
            .putBytes(publicKey, key = "publicKey")
            .putBytes(symmetricTransceiverSecret, key = "symmetricTransceiverSecret")
            .putBytes(
                symmetricTransceiverSecretInfotainment,
                key = "symmetricTransceiverSecretInfotainment"
            )
            .putBytes(
                infotainmentPublicKey, key = "infotainmentPublicKey"
            )
            .putBytes(
                conModMobileDeviceSTS, key = "conModMobileDeviceSTS"
            )
            .putBytes(
                infotainmentMobileDeviceSTS, key = "infotainmentMobileDeviceSTS"
            )
            .putSerializable(beaconInformation, "beaconInformation")
            .putInteger(revision, "revision")
    }

    /**
     * Byte arrays are rendered as hex strings; a null array appears as the text "null" in the
     * template.
     */
    override fun toString(): String {
        return "BLEInformation(" +
                "vin='$vin', " +
                "publicKey=${publicKey?.toHexString()}, " +
                "symmetricTransceiverSecret=${symmetricTransceiverSecret?.toHexString()}, " +
                "symmetricTransceiverSecretInfotainment=${
                    symmetricTransceiverSecretInfotainment?.toHexString()
                }, " +
                "infotainmentPublicKey=${infotainmentPublicKey?.toHexString()}, " +
                "conModMobileDeviceSTS=${conModMobileDeviceSTS?.toHexString()}, " +
                "infotainmentMobileDeviceSTS=${infotainmentMobileDeviceSTS?.toHexString()}, " +
                "beaconInformation=$beaconInformation, " +
                "revision=$revision)"
    }

    companion object : JSONInstantiator<BLEInformation> {
        /**
         * The symmetric secret is looked up first under "sharedTransceiverSecret" and, only if
         * that yields null, under "symmetricTransceiverSecret". publicKey, the fallback secret,
         * vin, beaconInformation and revision use get accessors. The remaining arrays use opt
         * accessors and may end up null.
         */
        override fun fromJson(jsonObject: JSONObject): BLEInformation {
            return BLEInformation(
                vin = jsonObject.getStringPath("vin"),
                publicKey = jsonObject.getBase64Bytes("publicKey"),
                symmetricTransceiverSecret = jsonObject.optBase64Bytes("sharedTransceiverSecret")
                    ?: jsonObject.getBase64Bytes("symmetricTransceiverSecret"),
                symmetricTransceiverSecretInfotainment = jsonObject.optBase64Bytes(
                    "symmetricTransceiverSecretInfotainment"
                ),
                infotainmentPublicKey = jsonObject.optBase64Bytes("infotainmentPublicKey"),
                conModMobileDeviceSTS = jsonObject.optBase64Bytes("conModMobileDeviceSTS"),
                infotainmentMobileDeviceSTS = jsonObject.optBase64Bytes(
                    "infotainmentMobileDeviceSTS"
                ),
                beaconInformation = jsonObject.getObjectInstantiated(BeaconInformation, "beaconInformation"),
                revision = jsonObject.getIntPath("revision")
            )
        }
    }

}
