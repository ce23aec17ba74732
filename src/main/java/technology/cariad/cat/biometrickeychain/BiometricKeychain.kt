/*
 * Declares the biometric keychain: values kept in the keychain under the biometric accessibility,
 * so that each encryption and decryption needs the user to authenticate. encrypt and decrypt hand
 * a cipher to a BiometricPrompt through a Prompt; its Callback finishes the keychain work once the
 * user has authenticated and reports the outcome. getInstance builds the implementation for a
 * Context.
 */
package technology.cariad.cat.biometrickeychain

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import java.util.concurrent.Executor
import javax.crypto.Cipher
import kotlinx.serialization.json.JsonElement
import technology.cariad.cat.keychain.EncryptedContent
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

interface BiometricKeychain {
    companion object {
        fun getInstance(context: Context): BiometricKeychain =
            BiometricKeychainImpl(BiometricManager.from(context), Keychain.createKeychain(context))
    }

    fun contains(key: String): Result<Boolean, Error>

    fun <T> decrypt(key: String, prompt: Prompt<Prompt.Callback.Decryption<T>>, instantiate: (JsonElement) -> T)

    fun <T> encrypt(key: String, value: T?, prompt: Prompt<Prompt.Callback.Encryption<T>>, serializer: (T?) -> JsonElement)

    fun getStatus(): Status

    fun remove(key: String): Result<Unit, Error>

    /**
     * The BiometricPrompt shown for one encryption or decryption, built on the fragment with the
     * callback, which receives the authenticated cipher.
     */
    class Prompt<C : Prompt.Callback>(
        fragment: Fragment,
        executor: Executor,
        val promptInfo: BiometricPrompt.PromptInfo,
        val callback: C
    ) {
        val biometricPrompt = BiometricPrompt(fragment, executor, callback)

        abstract class Callback(protected val keychain: Keychain) : BiometricPrompt.AuthenticationCallback() {
            abstract fun onError(error: Error)

            /**
             * Holds the stored content until the user has authenticated; onCipher then decrypts it
             * with the authenticated cipher. Without stored content the result is null.
             */
            abstract class Decryption<T>(keychain: Keychain) : Callback(keychain) {
                private var content: EncryptedContent<Any?>? = null

                abstract fun onDecrypted(decryptedObject: T?)

                abstract fun onDecryptionFailed(e: Error)

                fun setContent(content: EncryptedContent<Any?>?) {
                    this.content = content
                }

                fun content() = content

                override fun onError(error: Error) = onDecryptionFailed(error)

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onCipher(result.cryptoObject?.cipher)
                }

                @Suppress("UNCHECKED_CAST")
                fun onCipher(cipher: Cipher?) {
                    val content = content
                    if (cipher == null || content == null) {
                        onDecrypted(null)
                        return
                    }
                    content.cipher = cipher
                    when (val result = keychain.decrypt(content)) {
                        is Success -> onDecrypted(result.result as T?)
                        is Failure -> onDecryptionFailed(toBiometricError(result.error))
                    }
                }
            }

            /**
             * Holds the key, the value and the master key id until the user has authenticated, then
             * stores the value encrypted with the authenticated cipher.
             */
            abstract class Encryption<T>(keychain: Keychain) : Callback(keychain) {
                private var pendingData: Triple<String, T?, Long>? = null
                private var serializer: ((T?) -> JsonElement)? = null

                abstract fun onEncrypted()

                abstract fun onEncryptionFailed(e: Error)

                fun setPendingData(pendingData: Triple<String, T?, Long>) {
                    this.pendingData = pendingData
                }

                fun setSerializer(serializer: (T?) -> JsonElement) {
                    this.serializer = serializer
                }

                override fun onError(error: Error) = onEncryptionFailed(error)

                @Suppress("UNCHECKED_CAST")
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    val cipher = result.cryptoObject?.cipher ?: return
                    val (key, value, masterKeyId) = pendingData ?: return
                    val serializer = serializer ?: return
                    keychain.storeEncrypted(key, value, newBiometricAccessibility(), masterKeyId, cipher) {
                        serializer(it as T?)
                    }?.let { onEncryptionFailed(toBiometricError(it)) } ?: onEncrypted()
                }
            }
        }
    }

    sealed class Status {
        object Available : Status()

        class Unavailable(val reason: Reason) : Status() {
            enum class Reason { NO_HARDWARE_PRESENT, NO_ENROLLMENT, HARDWARE_UNAVAILABLE }
        }
    }

    sealed class Error(override val context: ContextualizedErrorContext) : ContextualizedError {
        class NoHardwarePresent : Error(ContextualizedErrorContext())
        class NoBiometricsEnrolled : Error(ContextualizedErrorContext())
        class HardwareCurrentlyUnavailable : Error(ContextualizedErrorContext())

        /**
         * The biometric master key was invalidated, e.g. because new biometrics were enrolled.
         */
        class KeyInvalidated(cause: Throwable?) : Error(ContextualizedErrorContext().withThrowable(cause))

        class KeychainFailed(val keychainError: Keychain.Error) : Error(keychainError.asUnderlyingContext())
    }
}
