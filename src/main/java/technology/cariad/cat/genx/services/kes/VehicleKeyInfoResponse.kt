/*
 * Parses and rebuilds a fixed-layout vehicle key info record made of a signing public key, two
 * antenna secrets, beacon major and minor numbers, a QPM1 flag and a QR-code version. fromBytes
 * slices the input at fixed offsets into these fields. byteArray concatenates the fields back in
 * the same order. equals and hashCode compare the arrays by content.
 */
package technology.cariad.cat.genx.services.kes

import technology.cariad.cat.genx.toByte
import technology.cariad.cat.genx.QRCode
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.toByteArray
import technology.cariad.cat.genx.toUShort
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

internal data class VehicleKeyInfoResponse(
    val outerAntennaPublicKey: EdDSASigning.PublicKey,
    val outerAntennaAdvertisementSecret: ByteArray,
    val outerAntennaLAMSecret: ByteArray,
    val beaconMajor: UShort,
    val beaconMinor: UShort,
    val isQPM1Expected: Boolean,
    val qrCodeVersion: QRCode.Version,
) {

    companion object {

        /**
         * Minimum input length for fromBytes: 32 key bytes, 16 plus 16 secret bytes, 4 beacon
         * bytes, 1 flag byte and 6 version bytes add up to 75.
         */
        const val EXPECTED_SIZE = 75

        fun fromBytes(byteArray: ByteArray): VehicleKeyInfoResponse? {
            // Shorter input returns null without logging. Longer input is accepted, and bytes past
            // index 74 are ignored.
            if (byteArray.size < EXPECTED_SIZE) {
                return null
            }

            // Inclusive range, so bytes 0 to 31 give a 32-byte key. sliceArray copies the bytes,
            // so later changes to the input don't reach the result.
            val publicKey = EdDSASigning.PublicKey(byteArray.sliceArray(0..31))
            if (publicKey == null) {
                val message = LogMessage(
                    "GenX",
                    LogLevel.Error,
                    { "fromBytes(): Cannot parse 'VehicleKeyInfoResponse': Invalid public key" },
                    null,
                    this.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
                LCCLog.log(message)
                return null
            }

            // Both secrets are 16 bytes, and both ranges are inclusive.
            val outerAntennaAdvertisementSecret = byteArray.sliceArray(32..47)
            val outerAntennaLAMSecret = byteArray.sliceArray(48..63)
            val beaconMajor = byteArray.sliceArray(64..65).toUShort()
            val beaconMinor = byteArray.sliceArray(66..67).toUShort()

            // Only the exact value 1 means true, so 0, 2 or any other byte gives false.
            val isQPM1Expected = byteArray[68] == 1.toByte()

            // The version is three two-byte parts at offsets 69, 71 and 73, with the last part
            // ending at index 74.
            val qrCodeMajor = byteArray.sliceArray(69..70).toUShort()
            val qrCodeMinor = byteArray.sliceArray(71..72).toUShort()
            val qrCodePatch = byteArray.sliceArray(73..74).toUShort()

            return VehicleKeyInfoResponse(
                outerAntennaPublicKey = publicKey,
                outerAntennaAdvertisementSecret = outerAntennaAdvertisementSecret,
                outerAntennaLAMSecret = outerAntennaLAMSecret,
                beaconMajor = beaconMajor,
                beaconMinor = beaconMinor,
                isQPM1Expected = isQPM1Expected,
                qrCodeVersion = QRCode.Version(qrCodeMajor, qrCodeMinor, qrCodePatch),
            )
        }
    }

    /**
     * Computed once at construction from the fields, in the order fromBytes reads them, and also
     * compared by equals and hashCode.
     */
    val byteArray = (outerAntennaPublicKey.rawValue +
            outerAntennaAdvertisementSecret +
            outerAntennaLAMSecret +
            beaconMajor.toShort().toByteArray() +
            beaconMinor.toShort().toByteArray() +
            isQPM1Expected.toByte() +
            qrCodeVersion.major.toShort().toByteArray() +
            qrCodeVersion.minor.toShort().toByteArray() +
            qrCodeVersion.patch.toShort().toByteArray())

    /**
     * Overridden because data-class equality would compare the ByteArray fields by reference.
     * contentEquals compares them byte by byte.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VehicleKeyInfoResponse) return false
        if (isQPM1Expected != other.isQPM1Expected) return false
        if (outerAntennaPublicKey != other.outerAntennaPublicKey) return false
        if (!outerAntennaAdvertisementSecret.contentEquals(other.outerAntennaAdvertisementSecret)) return false
        if (!outerAntennaLAMSecret.contentEquals(other.outerAntennaLAMSecret)) return false
        if (beaconMajor != other.beaconMajor) return false
        if (beaconMinor != other.beaconMinor) return false
        if (qrCodeVersion != other.qrCodeVersion) return false
        if (!byteArray.contentEquals(other.byteArray)) return false
        return true
    }

    /**
     * Matches equals by hashing the arrays with contentHashCode and folding each field into the
     * usual multiply-by-31 scheme.
     */
    override fun hashCode(): Int {
        var result = isQPM1Expected.hashCode()
        result = 31 * result + outerAntennaPublicKey.hashCode()
        result = 31 * result + outerAntennaAdvertisementSecret.contentHashCode()
        result = 31 * result + outerAntennaLAMSecret.contentHashCode()
        result = 31 * result + beaconMajor.hashCode()
        result = 31 * result + beaconMinor.hashCode()
        result = 31 * result + qrCodeVersion.hashCode()
        result = 31 * result + byteArray.contentHashCode()
        return result
    }
}
