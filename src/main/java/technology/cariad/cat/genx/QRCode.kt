/*
 * Parses and verifies a binary QR payload that carries a VIN, a remote EdDSA public signing key,
 * two 16-byte transceiver secrets, two unsigned 16-bit values and a format version.
 * parseFromString Base64-decodes the text and passes the bytes to parseFromQRCode. That method
 * accepts a 156-byte payload, or a 150-byte one that lacks the 6-byte version prefix, and slices
 * the fields at fixed offsets. It then checks the trailing 64-byte signature with the embedded
 * key. Every failure returns Result.failure with a GenXError instead of throwing, and the private
 * constructor leaves the parsers and constructForTesting as the only ways to build an instance.
 */
package technology.cariad.cat.genx

import android.annotation.SuppressLint
import android.util.Base64
import androidx.annotation.VisibleForTesting
import java.nio.ByteBuffer
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.isValidSignature
import technology.cariad.cat.lcclog.logWarn

@SuppressLint("SyntheticAccessor")
data class QRCode private constructor(
    val qrCodeVersion: Version,
    val vin: String,
    val remotePublicSigningKey: EdDSASigning.PublicKey,
    val localTransceiverSecret: ByteArray,
    val remoteTransceiverSecret: ByteArray,
    val major: UShort,
    val minor: UShort,
) {

    /**
     * Three-part format version read from the first six payload bytes; a 150-byte payload always
     * yields 0.0.0.
     */
    data class Version(
        val major: UShort,
        val minor: UShort,
        val patch: UShort,
    )

    /**
     * Compares the two secrets by content, because the generated data-class equality would compare
     * arrays by reference and treat equal payloads as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QRCode

        if (qrCodeVersion != other.qrCodeVersion) return false
        if (vin != other.vin) return false
        if (remotePublicSigningKey != other.remotePublicSigningKey) return false
        if (!localTransceiverSecret.contentEquals(other.localTransceiverSecret)) return false
        if (!remoteTransceiverSecret.contentEquals(other.remoteTransceiverSecret)) return false
        if (major != other.major) return false
        if (minor != other.minor) return false

        return true
    }

    /**
     * Mirrors equals by hashing the arrays with contentHashCode, so QRCodes that are equal also
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = qrCodeVersion.hashCode()
        result = 31 * result + vin.hashCode()
        result = 31 * result + remotePublicSigningKey.hashCode()
        result = 31 * result + localTransceiverSecret.contentHashCode()
        result = 31 * result + remoteTransceiverSecret.contentHashCode()
        result = 31 * result + major.hashCode()
        result = 31 * result + minor.hashCode()
        return result
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String {
        // Renders the version as dotted text such as 1.2.0 instead of the nested Version form, and
        // prints both secrets as hex.
        val version =
            "${qrCodeVersion.major}.${qrCodeVersion.minor}.${qrCodeVersion.patch}"
        return "QRCode(qrCodeVersion=$version, vin='$vin', remotePublicSigningKey=$remotePublicSigningKey, localTransceiverSecret=${localTransceiverSecret.toHexString()}, remoteTransceiverSecret=${remoteTransceiverSecret.toHexString()}, major=$major, minor=$minor)"
    }

    companion object {

        // QR code fields lengths
        private const val QR_CODE_VERSION_LENGTH = 6

        private const val LOCAL_TRANSCEIVER_SECRET_LENGTH = 16

        private const val REMOTE_TRANSCEIVER_SECRET_LENGTH = 16

        private const val REMOTE_PUBLIC_SIGNING_KEY_LENGTH = 32

        private const val VIN_LENGTH = 18

        private const val MAJOR_LENGTH = 2

        private const val MINOR_LENGTH = 2

        private const val SIGNATURE_LENGTH = 64

        // QR code total lengths
        private const val FULL_CONTENT_LENGTH =
            QR_CODE_VERSION_LENGTH +
                VIN_LENGTH +
                REMOTE_PUBLIC_SIGNING_KEY_LENGTH +
                LOCAL_TRANSCEIVER_SECRET_LENGTH +
                REMOTE_TRANSCEIVER_SECRET_LENGTH +
                MAJOR_LENGTH +
                MINOR_LENGTH

        /**
         * Content is 6 + 18 + 32 + 16 + 16 + 2 + 2 = 92 bytes. A signed payload is therefore 92 +
         * 64 = 156 bytes, and the unversioned form is 156 - 6 = 150 bytes; these are the only
         * sizes parseFromQRCode accepts.
         */
        private const val COMPLETE_QR_CODE_LENGTH = FULL_CONTENT_LENGTH + SIGNATURE_LENGTH

        // QR code without the leading version fields
        private const val UNVERSIONED_QR_CODE_LENGTH = COMPLETE_QR_CODE_LENGTH - QR_CODE_VERSION_LENGTH

        /**
         * Encodes a Short as two big-endian bytes, which is ByteBuffer's default order; used to
         * build the zero version prefix.
         */
        internal fun Short.toByteArray(): ByteArray {
            val buffer = ByteBuffer.allocate(Short.SIZE_BYTES)
            buffer.putShort(this)
            return buffer.array()
        }

        /**
         * Reads exactly two bytes as a big-endian value, so [0x01, 0x02] gives 258. Any other
         * length throws, but every slice that parseFromQRCode passes here is two bytes long.
         */
        private fun ByteArray.toUShort(): UShort {
            if (size != 2) {
                throw Exception("wrong length")
            }
            return ByteBuffer.wrap(this).short.toUShort()
        }

        /**
         * Malformed Base64 makes Base64.decode throw IllegalArgumentException; it is logged and
         * returned as InvalidQRCodeData instead of propagating.
         */
        fun parseFromString(qrCodeContent: String): Result<QRCode> {
            val decodedContent = try {
                Base64.decode(qrCodeContent, Base64.NO_WRAP)
            } catch (illegalArgumentException: IllegalArgumentException) {
                logWarn("GenX", illegalArgumentException) {
                    "parseFromString(): Could not decode QR code content"
                }
                return Result.failure(GenXError.InvalidQRCodeData)
            }

            return parseFromQRCode(decodedContent)
        }

        /**
         * Fields are read strictly in the order below, and position must advance by each field's
         * length; moving a step would shift every later offset.
         */
        fun parseFromQRCode(qrCodeData: ByteArray): Result<QRCode> {

            val versionMajor: UShort
            val versionMinor: UShort
            val versionPatch: UShort
            val localTransceiverSecret: ByteArray
            val remoteTransceiverSecret: ByteArray
            val publicKeyBytes: ByteArray
            val vinBytes: ByteArray
            val longitudinalAcceleration: UShort
            val lateralAcceleration: UShort
            val signature: ByteArray
            val rawQRCodeContent: ByteArray

            // Size picks the layout: 150 bytes has no version, 156 bytes has one, and anything
            // else fails before slicing, so every later copyOfRange stays in bounds.
            when (qrCodeData.size) {
                UNVERSIONED_QR_CODE_LENGTH -> {
                    // Prepends six zero bytes so both layouts share the same offsets.
                    rawQRCodeContent = (0).toShort().toByteArray() +
                        (0).toShort().toByteArray() +
                        (0).toShort().toByteArray() +
                        qrCodeData
                }

                COMPLETE_QR_CODE_LENGTH -> {
                    rawQRCodeContent = qrCodeData
                }

                else -> {
                    logWarn("GenX", null) {
                        "parseFromQRCode(): The provided QR code data is invalid. Size mismatch (${qrCodeData.size} != $UNVERSIONED_QR_CODE_LENGTH or $COMPLETE_QR_CODE_LENGTH)"
                    }
                    return Result.failure(GenXError.InvalidQRCodeData)
                }
            }

            // Offsets in the 156-byte layout are: version 0-6, local secret 6-22, remote secret
            // 22-38, public key 38-70, VIN 70-88, major 88-90, minor 90-92 and signature 92-156.
            var position = 0

            versionMajor =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + MAJOR_LENGTH,
                ).toUShort()
            position += MAJOR_LENGTH

            versionMinor =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + MINOR_LENGTH,
                ).toUShort()
            position += MINOR_LENGTH

            versionPatch =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + MINOR_LENGTH,
                ).toUShort()
            position += MINOR_LENGTH

            localTransceiverSecret =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + LOCAL_TRANSCEIVER_SECRET_LENGTH,
                )
            position += LOCAL_TRANSCEIVER_SECRET_LENGTH

            remoteTransceiverSecret =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + REMOTE_TRANSCEIVER_SECRET_LENGTH,
                )
            position += REMOTE_TRANSCEIVER_SECRET_LENGTH

            publicKeyBytes =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + REMOTE_PUBLIC_SIGNING_KEY_LENGTH,
                )
            position += REMOTE_PUBLIC_SIGNING_KEY_LENGTH

            // Eighteen VIN bytes; padding NUL characters are removed when the QRCode is built.
            vinBytes =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + VIN_LENGTH,
                )
            position += VIN_LENGTH

            // These two 2-byte values become the major and minor properties.
            longitudinalAcceleration =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + MAJOR_LENGTH,
                ).toUShort()
            position += MAJOR_LENGTH

            lateralAcceleration =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + MINOR_LENGTH,
                ).toUShort()
            position += MINOR_LENGTH

            signature =
                rawQRCodeContent.copyOfRange(
                    position,
                    position + SIGNATURE_LENGTH,
                )

            // A null key from these 32 bytes is reported as InvalidQRCodeData before any signature
            // check.
            val publicKey = EdDSASigning.PublicKey(publicKeyBytes)

            if (publicKey == null) {
                logWarn("GenX", null) {
                    "parseFromQRCode(): The public key in QR code invalid."
                }
                return Result.failure(GenXError.InvalidQRCodeData)
            }

            // The signed message is the input without its last 64 bytes. For a 150-byte payload
            // that is 86 bytes without the zero prefix; for a 156-byte payload it is the full
            // 92-byte content. A mismatch maps to InvalidQRCodeSignature, which is distinct from
            // malformed data.
            if (!publicKey.isValidSignature(
                    signature,
                    qrCodeData.dropLast(SIGNATURE_LENGTH).toByteArray(),
                )
            ) {
                logWarn("GenX", null) {
                    "parseFromQRCode(): The signature of the QR code is invalid."
                }
                return Result.failure(GenXError.InvalidQRCodeSignature)
            }

            // The VIN is decoded as UTF-8 and every NUL is removed, so a 17-character VIN padded
            // with one NUL byte gives 17 characters.
            return Result.success(
                QRCode(
                    qrCodeVersion = Version(versionMajor, versionMinor, versionPatch),
                    vin = String(vinBytes).replace("\u0000", ""),
                    remotePublicSigningKey = publicKey,
                    localTransceiverSecret = localTransceiverSecret,
                    remoteTransceiverSecret = remoteTransceiverSecret,
                    major = longitudinalAcceleration,
                    minor = lateralAcceleration,
                ),
            )
        }

        /**
         * Builds a QRCode directly, with no size, key or signature checks.
         */
        @VisibleForTesting
        fun constructForTesting(
            qrCodeVersion: Version,
            vin: String,
            remotePublicSigningKey: EdDSASigning.PublicKey,
            localTransceiverSecret: ByteArray,
            remoteTransceiverSecret: ByteArray,
            major: UShort,
            minor: UShort,
        ): QRCode {
            return QRCode(
                qrCodeVersion = qrCodeVersion,
                vin = vin,
                remotePublicSigningKey = remotePublicSigningKey,
                localTransceiverSecret = localTransceiverSecret,
                remoteTransceiverSecret = remoteTransceiverSecret,
                major = major,
                minor = minor,
            )
        }
    }
}
