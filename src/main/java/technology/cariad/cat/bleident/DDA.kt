/*
 * Models the DDA payloads that the bleident requests parse from backend JSON. Info is one entry of
 * a device's DDA list, and Data is the DDA record for one vehicle. Each class has a constructor
 * that takes a JSONObject and maps backend key names onto its fields, plus value-based equals,
 * hashCode and toString. DDA itself holds no state and only groups the two types.
 */
package technology.cariad.cat.bleident

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optBase64Bytes
import technology.cariad.cat.utility.extensions.toHexString

@Suppress("EmptyMethod")
@InternalCATApi
class DDA {

    /**
     * Summary of the DDA for one vehicle, which FetchDDAInfoRequest builds from each list entry.
     */
    class Info(
        val vin: String,
        val agreementExists: Boolean,
        val ddaDataRevisionNr: Int
    ) {

        /**
         * The backend key existsAgreement maps to the field agreementExists; the names differ, so
         * renaming either side needs care.
         */
        constructor(jsonObject: JSONObject) : this(
            vin = jsonObject.getStringPath("vin"),
            agreementExists = jsonObject.getBooleanPath("existsAgreement"),
            ddaDataRevisionNr = jsonObject.getIntPath("ddaDataRevisionNr")
        )

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Info) return false

            if (vin != other.vin) return false
            if (agreementExists != other.agreementExists) return false
            if (ddaDataRevisionNr != other.ddaDataRevisionNr) return false

            return true
        }

        /**
         * Example: if vin hashes to 1, agreementExists is true (its Boolean hash is 1231 on the
         * JVM) and ddaDataRevisionNr is 3, the result is 31*1+1231 = 1262, then 31*1262+3 = 39125.
         */
        override fun hashCode(): Int {
            var result = vin.hashCode()
            result = 31 * result + agreementExists.hashCode()
            result = 31 * result + ddaDataRevisionNr.hashCode()
            return result
        }

        override fun toString(): String {
            return "Info(vin=$vin, agreementExists=$agreementExists, ddaDataRevisionNr=$ddaDataRevisionNr)"
        }
    }

    /**
     * Vehicle DDA record loaded by LoadDDADataRequest. The beacon information is required, while
     * every byte field is nullable and is read through optBase64Bytes.
     */
    class Data(
        val beaconInformation: BeaconInformation,
        val conModMobileDeviceSTS: ByteArray?,
        val infotainmentMobileDeviceSTS: ByteArray?,
        val infotainmentPublicKey: ByteArray?,
        val publicKey: ByteArray?,
        val symmetricTransceiverSecret: ByteArray?,
        val symmetricTransceiverSecretInfotainment: ByteArray?
    ) {

        /**
         * Maps JSON keys to fields. The beacon information comes from the nested bleUuid object
         * through BeaconInformation's JSONObject constructor, and publicKey is read from
         * ddaPublicKey, not from publicKey.
         */
        constructor(jsonObject: JSONObject) : this(
            beaconInformation =
            jsonObject.getObjectInstance("bleUuid", instantiate = ::BeaconInformation),
            conModMobileDeviceSTS =
            jsonObject.optBase64Bytes("conModMobileDeviceSTS"),
            infotainmentMobileDeviceSTS =
            jsonObject.optBase64Bytes("infotainmentMobileDeviceSTS"),
            infotainmentPublicKey =
            jsonObject.optBase64Bytes("infotainmentPublicKey"),
            publicKey = jsonObject.optBase64Bytes("ddaPublicKey"),
            symmetricTransceiverSecret =
            jsonObject.optBase64Bytes("symmetricTransceiverSecret"),
            symmetricTransceiverSecretInfotainment =
            jsonObject.optBase64Bytes("symmetricTransceiverSecretInfotainment")
        )

        /**
         * Arrays are compared by content rather than by reference. Kotlin's nullable contentEquals
         * treats two nulls as equal and treats a null and a non-null array as different. The
         * javaClass check rejects null and any other type.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Data

            if (!symmetricTransceiverSecret.contentEquals(other.symmetricTransceiverSecret)) return false
            if (!publicKey.contentEquals(other.publicKey)) return false
            if (!conModMobileDeviceSTS.contentEquals(other.conModMobileDeviceSTS)) return false
            if (!infotainmentMobileDeviceSTS.contentEquals(other.infotainmentMobileDeviceSTS))
                return false
            if (!infotainmentPublicKey.contentEquals(other.infotainmentPublicKey)) return false
            if (!symmetricTransceiverSecretInfotainment.contentEquals(other.symmetricTransceiverSecretInfotainment))
                return false
            if (beaconInformation != other.beaconInformation) return false

            return true
        }

        /**
         * Mirrors equals: each array adds its contentHashCode, which is 0 for null, so records
         * with equal contents hash alike even when they hold distinct array instances.
         */
        override fun hashCode(): Int {
            var result = symmetricTransceiverSecret.contentHashCode()
            result = 31 * result + publicKey.contentHashCode()
            result = 31 * result + conModMobileDeviceSTS.contentHashCode()
            result = 31 * result + infotainmentMobileDeviceSTS.contentHashCode()
            result = 31 * result + infotainmentPublicKey.contentHashCode()
            result = 31 * result + symmetricTransceiverSecretInfotainment.contentHashCode()
            result = 31 * result + beaconInformation.hashCode()
            return result
        }

        /**
         * Byte fields are printed as hex and null ones print as the text null;
         * symmetricTransceiverSecret appears under the short label sts.
         */
        @Suppress("ktlint:standard:max-line-length")
        override fun toString(): String {
            return "Data(" +
                "sts=${symmetricTransceiverSecret?.toHexString()}, " +
                "publicKey=${publicKey?.toHexString()}, " +
                "beaconInformation=$beaconInformation, " +
                "conModMobileDeviceSTS=${conModMobileDeviceSTS?.toHexString()}, " +
                "infotainmentMobileDeviceSTS=${infotainmentMobileDeviceSTS?.toHexString()}, " +
                "infotainmentPublicKey=${infotainmentPublicKey?.toHexString()}, " +
                "symmetricTransceiverSecretInfotainment=${symmetricTransceiverSecretInfotainment?.toHexString()}" +
                ")"
        }
    }

}
