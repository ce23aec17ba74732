/*
 * Wraps native Ed25519 key generation, signing and signature checking behind Kotlin value types.
 * PrivateKey and PublicKey can be built only through companion factories that reject wrong
 * lengths, so every KeyPair holds 32-byte keys whether it came from native generation or from hex
 * strings. Callers first obtain a KeyPair, then pass it to signature(), which hands both raw keys
 * to native code and fills a 64-byte buffer; isValidSignature() lets native code check a signature
 * against a public key. Failures surface as a Result failure wrapping GenXError.Signing, or as
 * null from the nullable factories.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package technology.cariad.cat.genx.crypto

import kotlinx.serialization.Serializable
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.checkStatus
import technology.cariad.cat.lcclog.logWarn

public interface EdDSASigning {

    @Serializable
    public data class KeyPair(val publicKey: PublicKey, val privateKey: PrivateKey) {

        public companion object {

            /**
             * Lengths are in bytes, so a key written in hex takes 64 digits and a signature takes
             * 128.
             */
            public val privateKeyLength: Int
                get() = 32

            public val publicKeyLength: Int
                get() = 32

            public val signatureLength: Int
                get() = 64

            /**
             * Turns generate()'s Result into a nullable value, logging the cause before the
             * failure is dropped.
             */
            public operator fun invoke(): EdDSASigning.KeyPair? {

                val result = generate()

                result.onFailure { error ->

                    this.logWarn("GenX", error) {
                        "invoke(): Failed to generate KeyPair"
                    }
                }

                return result.getOrNull()
            }

            /**
             * Returns null if either string fails to parse, so a pair is never built from one good
             * key and one bad key.
             */
            public operator fun invoke(
                publicKeyHexString: String,
                privateKeyHexString: String
            ): KeyPair? {

                val publicKey = PublicKey(hexString = publicKeyHexString)

                val privateKey = PrivateKey(hexString = privateKeyHexString)

                if (publicKey == null || privateKey == null) return null

                val keyPair = KeyPair(
                    publicKey = publicKey,
                    privateKey = privateKey
                )

                return keyPair
            }

            /**
             * Native code writes the new keys into the two preallocated buffers, so their sizes
             * must match what the native side expects; a non-null value from checkStatus is
             * returned as the failure.
             */
            public fun generate(): Result<KeyPair> {

                val privateKey = ByteArray(size = privateKeyLength)

                val publicKey = ByteArray(size = publicKeyLength)

                val error = checkStatus {
                    nativeCreateED25519SigningKeyPair(
                        privateKey = privateKey,
                        publicKey = publicKey
                    )
                }

                if (error != null) return Result.failure(error)

                if (
                    privateKey.count() == 0 ||
                    publicKey.count() == 0
                ) {

                    this.logWarn("GenX", null) {
                        "createED25519KeyPair(): Failed to create a key pair. At least one of the generated keys was empty."
                    }

                    return Result.failure(GenXError.Signing(
                        signingError = EdDSASigning.Error.KeyPairGenerationFailed
                    ))
                }

                // Wrapping through the factories reapplies the length rule, so the returned pair
                // keeps the same invariant as one parsed from hex.
                val validPublicKey = PublicKey(
                    byteArray = publicKey
                )

                val validPrivateKey = PrivateKey(
                    byteArray = privateKey
                )

                if (validPublicKey == null || validPrivateKey == null) {

                    this.logWarn("GenX", null) {
                        "createED25519KeyPair(): Failed to create a key pair. At least one of the generated keys had an invalid length."
                    }

                    return Result.failure(GenXError.Signing(
                        signingError = EdDSASigning.Error.KeyPairGenerationFailed
                    ))
                }

                val keyPair = KeyPair(
                    publicKey = validPublicKey,
                    privateKey = validPrivateKey
                )

                return Result.success(keyPair)
            }
        }
    }

    /**
     * The constructor is private, so the length check in the companion factories is the only way
     * in and every instance holds exactly privateKeyLength bytes.
     */
    @Serializable
    public class PrivateKey private constructor(public val rawValue: ByteArray) {

        /**
         * ByteArray equality is by reference, so keys are compared by content; two keys parsed
         * from the same hex are equal.
         */
        public override fun equals(other: Any?): Boolean {

            if (this === other) return true

            if (other !is PrivateKey) return false

            if (!rawValue.contentEquals(other.rawValue)) return false

            return true
        }

        public override fun hashCode(): Int {
            // Content-based hash kept consistent with equals so keys work as map or set entries.
            return rawValue.contentHashCode()
        }

        public override fun toString(): String {
            return "PrivateKey(rawValue=${rawValue.toHexString()})"
        }

        public companion object {

            public operator fun invoke(byteArray: ByteArray): PrivateKey? {

                if (byteArray.size != KeyPair.privateKeyLength) return null

                return PrivateKey(byteArray)
            }

            public operator fun invoke(hexString: String): PrivateKey? {

                // Only spaces are removed: "0a 1b" becomes "0a1b", which decodes to two bytes and
                // is then rejected by the length check, since only 64 digits give 32 bytes.
                val stripped = hexString.replace(" ", "")

                // Each byte needs two hex digits
                if (stripped.length % 2 != 0) return null

                val bytes = try { stripped.hexToByteArray() } catch (e: IllegalArgumentException) { return null }

                // Resolves to the ByteArray overload, which enforces the 32-byte length.
                return invoke(bytes)
            }
        }
    }

    /**
     * Mirrors PrivateKey: private constructor, content equality, and length checked against
     * publicKeyLength.
     */
    @Serializable
    public class PublicKey private constructor(public val rawValue: ByteArray) {

        public override fun equals(other: Any?): Boolean {

            if (this === other) return true

            if (other !is PublicKey) return false

            if (!rawValue.contentEquals(other.rawValue)) return false

            return true
        }

        public override fun hashCode(): Int {
            return rawValue.contentHashCode()
        }

        public override fun toString(): String {
            return "PublicKey(rawValue=${rawValue.toHexString()})"
        }

        public companion object {

            public operator fun invoke(byteArray: ByteArray): PublicKey? {

                if (byteArray.size != KeyPair.publicKeyLength) return null

                return PublicKey(byteArray)
            }

            public operator fun invoke(hexString: String): PublicKey? {

                // A 63-digit string is rejected here by the odd-length check; a 62-digit one
                // decodes to 31 bytes and is rejected by the ByteArray overload.
                val stripped = hexString.replace(" ", "")

                // Each byte needs two hex digits
                if (stripped.length % 2 != 0) return null

                val bytes = try { stripped.hexToByteArray() } catch (e: IllegalArgumentException) { return null }

                return invoke(bytes)
            }
        }
    }

    /**
     * Extends Throwable so these cases can be carried as the error inside GenXError.Signing and
     * returned through Result.
     */
    public sealed class Error : Throwable() {

        public data object KeyPairGenerationFailed : Error()

        public data object CannotCreateSignature : Error()
    }
}

/**
 * Native bindings; the Int results are status codes that callers pass through checkStatus, while
 * validation returns its verdict directly.
 */
private external fun nativeCreateEdDSAED25519Signature(signature: ByteArray, message: ByteArray, privateKey: ByteArray, publicKey: ByteArray): Int

private external fun nativeCreateED25519SigningKeyPair(privateKey: ByteArray, publicKey: ByteArray): Int

private external fun nativeValidateEdDSAED25519Signature(publicKey: ByteArray, signature: ByteArray, message: ByteArray): Boolean

/**
 * The signature and data are passed unchanged to native code, and its Boolean is returned as is,
 * with no length check on the signature here.
 */
public fun EdDSASigning.PublicKey.isValidSignature(
    signature: ByteArray,
    data: ByteArray
): Boolean {

    val isValid = nativeValidateEdDSAED25519Signature(
        publicKey = rawValue,
        signature = signature,
        message = data
    )

    return isValid
}

/**
 * Both keys are sent to native code, which writes the signature into a buffer of signatureLength
 * (64) bytes; a non-null error from checkStatus becomes the failure.
 */
public fun EdDSASigning.KeyPair.signature(data: ByteArray): Result<ByteArray> {

    val signature = ByteArray(size = EdDSASigning.KeyPair.signatureLength)

    val error = checkStatus {
        nativeCreateEdDSAED25519Signature(
            signature = signature,
            message = data,
            privateKey = privateKey.rawValue,
            publicKey = publicKey.rawValue
        )
    }

    if (error != null) return Result.failure(error)

    if (signature.count() == 0) {

        this.logWarn("GenX", null) {
            "signature(): Failed to create a valid signature. The created signature was empty or had an invalid length."
        }

        return Result.failure(GenXError.Signing(
            signingError = EdDSASigning.Error.CannotCreateSignature
        ))
    }

    return Result.success(signature)
}
