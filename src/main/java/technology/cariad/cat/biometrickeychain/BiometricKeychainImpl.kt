/*
 * Wraps a Keychain so that every lookup, removal, decryption and encryption uses the biometric key
 * accessibility from newBiometricAccessibility, and turns keychain errors into BiometricKeychain
 * errors through toBiometricError. contains and remove return their results directly. decrypt and
 * encrypt report through the prompt's callback instead. They first check hardware and enrollment
 * through getStatus. They then load keychain material and store it on the callback. Finally they
 * start BiometricPrompt authentication with a CryptoObject, so the callback can finish the work
 * once the user has authenticated.
 */
package technology.cariad.cat.biometrickeychain

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import kotlinx.serialization.json.JsonElement
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Holds no state of its own: each call reads the current biometric status and keychain contents,
 * so results can change between calls.
 */
internal class BiometricKeychainImpl(

    private val biometricManager: BiometricManager,

    private val keychain: Keychain

) : BiometricKeychain {

    /**
     * Does not consult getStatus, so it answers even when biometrics are unavailable; only
     * keychain failures become errors.
     */
    override fun contains(
        key: String
    ): Result<Boolean, BiometricKeychain.Error> {

        return when (val result = keychain
            .contains(
                key = key,
                accessibility = newBiometricAccessibility()
            )) {
            is Success -> Success(result.result)
            is Failure -> Failure(toBiometricError(result.error))
        }
    }

    /**
     * Returns nothing; the outcome reaches the caller only through prompt.callback, either as
     * onError, onCipher(null) or the authentication started on prompt.biometricPrompt.
     */
    override fun <T> decrypt(
        key: String,
        prompt: BiometricKeychain.Prompt<BiometricKeychain.Prompt.Callback.Decryption<T>>,
        instantiate: (JsonElement) -> T
    ) {

        // Stops before touching the keychain, so no content is stored on the callback when
        // biometrics are unavailable.
        findUnavailability()?.let { unavailability ->
            prompt.callback.onError(unavailability)
            return
        }

        when (val result = keychain
            .retrieveEncryptedContent(
                key = key,
                accessibility = newBiometricAccessibility(),
                instantiate = instantiate
            )) {
            is Success -> {
                // The content must be set before reading the cipher back, because the cipher is
                // taken from the callback's content and not from the result directly.
                prompt.callback.setContent(result.result)
                val cipher = prompt.callback.content()?.cipher
                if (cipher != null) {
                    prompt.biometricPrompt.authenticate(
                        prompt.promptInfo,
                        BiometricPrompt.CryptoObject(cipher)
                    )
                } else {
                    // With no cipher there is nothing to bind to a CryptoObject, so no prompt is
                    // shown and the callback is told directly.
                    prompt.callback.onCipher(null)
                }
            }
            is Failure -> {
                prompt.callback.onError(
                    toBiometricError(result.error)
                )
            }
        }
    }

    /**
     * Follows the same order as decrypt, but nothing is written before authentication. Key, value
     * and serializer are parked on the callback, so the callback can encrypt with the
     * authenticated cipher later.
     */
    override fun <T> encrypt(
        key: String,
        value: T?,
        prompt: BiometricKeychain.Prompt<BiometricKeychain.Prompt.Callback.Encryption<T>>,
        serializer: (T?) -> JsonElement
    ) {

        findUnavailability()?.let { unavailability ->
            prompt.callback.onError(unavailability)
            return
        }

        when (val result = keychain
            .clearAll(
                accessibility = newBiometricAccessibility()
            )) {
            is Success -> {
                // The success value is destructured into a Long value and the cipher that
                // encrypts; the Long is carried along in the pending data.
                val (longValue, encryptingCipher) = result.result
                prompt.callback.setPendingData(
                    pendingData = Triple(
                        key, value, longValue
                    )
                )
                // The serializer is stored alongside the pending data because the callback
                // converts value to JSON only after authentication.
                prompt.callback.setSerializer(serializer)
                prompt
                    .biometricPrompt
                    .authenticate(
                        prompt.promptInfo,
                        BiometricPrompt.CryptoObject(
                            encryptingCipher
                        )
                    )

            }
            is Failure -> {
                prompt.callback.onError(
                    error = toBiometricError(result.error)
                )
            }
        }
    }

    /**
     * Maps the three known failure codes of canAuthenticate to reasons. Every other code,
     * including success and any unlisted error code, counts as Available.
     */
    override fun getStatus(): BiometricKeychain.Status {
        return when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                BiometricKeychain.Status.Unavailable(
                    BiometricKeychain.Status.Unavailable.Reason.NO_ENROLLMENT
                )
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                BiometricKeychain.Status.Unavailable(
                    BiometricKeychain.Status.Unavailable.Reason.NO_HARDWARE_PRESENT
                )
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                BiometricKeychain.Status.Unavailable(
                    BiometricKeychain.Status.Unavailable.Reason.HARDWARE_UNAVAILABLE
                )
            }
            else -> {
                BiometricKeychain.Status.Available
            }
        }
    }

    /**
     * Like contains, does not check biometric status before removing.
     */
    override fun remove(
        key: String
    ): Result<Unit, BiometricKeychain.Error> = when (val result = keychain
        .remove(
            key = key,
            accessibility = newBiometricAccessibility()
        )) {
        is Success -> Success(Unit)
        is Failure -> Failure(toBiometricError(result.error))
    }

    /**
     * Converts an Unavailable status into the matching error, or returns null when available.
     * decrypt and encrypt use it as a guard before any keychain access. Each branch returns a
     * fresh error instance.
     */
    private fun findUnavailability(): BiometricKeychain.Error? {
        return when (val status = getStatus()) {
            is BiometricKeychain.Status.Available -> null
            is BiometricKeychain.Status.Unavailable -> {
                when (status.reason) {
                    BiometricKeychain.Status.Unavailable.Reason.NO_HARDWARE_PRESENT -> {
                        BiometricKeychain.Error.NoHardwarePresent()
                    }
                    BiometricKeychain.Status.Unavailable.Reason.NO_ENROLLMENT -> {
                        BiometricKeychain.Error.NoBiometricsEnrolled()
                    }
                    BiometricKeychain.Status.Unavailable.Reason.HARDWARE_UNAVAILABLE -> {
                        BiometricKeychain.Error.HardwareCurrentlyUnavailable()
                    }
                }
            }
        }
    }

}
