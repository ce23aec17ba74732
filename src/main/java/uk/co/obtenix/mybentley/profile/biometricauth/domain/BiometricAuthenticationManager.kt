/*
 * Keeps one item under the identifier "sPin" in a biometric-protected keychain. Callers can check
 * whether the feature can be turned on, store the item behind a biometric prompt, read it back
 * after authentication, and remove it. The availability check writes a private flag that the two
 * suspending prompt methods read. So checkIsBiometricAuthenticationAvailable, called directly or
 * through the other checks, must run before saveSpinToKeychain or authenticate. Those two switch
 * to the main dispatcher and turn the prompt callback into a suspended result, with prompt error
 * codes mapped by mapErrorCode. The isSPinBiometricsEnabled preference is set true on a successful
 * store and false on removal or when the key is found invalidated.
 */
package uk.co.obtenix.mybentley.profile.biometricauth.domain

import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.biometrickeychain.BiometricKeychain
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.underlyingThrowable
import technology.cariad.cat.utility.error.withReason
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.errorFailure
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.data.asExecutor
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.BiometricKeychainAppError
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.spin.data.model.SPin
import uk.co.obtenix.mybentley.util.kotlin.getAppString

object BiometricAuthenticationManager {

  /**
   * Iterated by removeAllSpins; its single entry means one removal attempt.
   */
  val companions: Array<SPin.Companion> =
    arrayOf(SPin)

  /**
   * Returns true only when the user could newly turn the feature on: not in mock mode, not refused
   * by the user, keychain available, and nothing stored yet. Example: an available keychain that
   * already holds "sPin" gives false.
   */
  fun checkCanBiometricAuthenticationBeEnabled(context: Context): Boolean {
    // Checked first so that neither refusal case touches the keychain at all.
    val isRefusedByDemoOrUserMode = LoginManager.isMockModeActive() || Preferences.isBioMetricAuthenticationRefusedByUser.value
    if (isRefusedByDemoOrUserMode) {
      L.logDebug { "checkCanBiometricAuthenticationBeEnabled(): BiometricKeychain is refused by User or Demo mode" }
      return false
    }

    val isBiometricKeychainAvailable = checkIsBiometricAuthenticationAvailable(context)
    // hasEnabledBiometricsAuthentication repeats the availability check, so the keychain status is
    // queried twice on this path.
    return isBiometricKeychainAvailable && !hasEnabledBiometricsAuthentication(context)
  }

  /**
   * Returns null on success and AuthenticationNotEnabled when nothing is stored or the keychain is
   * unavailable. Otherwise it returns the keychain's remove error. The preference is cleared only
   * after a successful remove.
   */
  fun disableBiometricsAuthentication(context: Context): SDKError? {
    val hasEnabledBiometricAuthentication = hasEnabledBiometricsAuthentication(context)
    if (!hasEnabledBiometricAuthentication) {
      return BiometricKeychainAppError.AuthenticationNotEnabled
    }

    val result: Result<Unit, BiometricKeychain.Error> =
      BiometricKeychain.getInstance(context).remove("sPin")

    return if (result is Success) {
      L.logDebug { "disableBiometricsAuthentication(): Successfully removed sPin from biometric keychain." }
      Preferences.isSPinBiometricsEnabled.value = false

      return null
    } else {
      // Any result other than Success is treated as a Failure here, and its error becomes the
      // return value.
      result as Failure
      L.errorFailure(result) { "disableBiometricsAuthentication(): Failed to remove sPin from biometric keychain." }
      result.error
    }
  }

  /**
   * Calls disableBiometricsAuthentication once per companions entry and discards each returned
   * error. Any call after a successful removal would get AuthenticationNotEnabled.
   */
  fun removeAllSpins(context: Context) {
    companions.forEach { customisation ->
      disableBiometricsAuthentication(context)
    }
  }

  /**
   * Returns false when the keychain is unavailable or the contains call fails, so lookup errors
   * read as not enabled. Only a successful contains reports its own answer.
   */
  fun hasEnabledBiometricsAuthentication(context: Context): Boolean {
    val isBiometricKeychainAvailable = checkIsBiometricAuthenticationAvailable(context)
    if (!isBiometricKeychainAvailable) return false

    return BiometricKeychain.getInstance(context).contains("sPin").let {
      if (it is Success) {
        it.result
      } else {
        L.errorFailure(it as Failure) { "hasEnabledBiometricsAuthentication(): Failed to check if sPin is stored in biometric keychain." }
        false
      }
    }
  }

  /**
   * Written on every availability check and read by saveSpinToKeychain and authenticate. It stays
   * false until the first check runs.
   */
  private var biometricAvailable: Boolean = false

  /**
   * Status Available maps to true; Unavailable maps to false and its reason is logged. The result
   * is also stored in biometricAvailable for the prompt methods.
   */
  fun checkIsBiometricAuthenticationAvailable(context: Context): Boolean {
    val status = BiometricKeychain.getInstance(context).getStatus()
    val isAvailable = when (status) {
      is BiometricKeychain.Status.Available -> {
        L.logDebug { "checkIsBiometricAuthenticationAvailable(): BiometricKeychain is available." }
        true
      }

      is BiometricKeychain.Status.Unavailable -> {
        L.logWarn { "checkIsBiometricAuthenticationAvailable(): BiometricKeychain is unavailable. Reason: ${status.reason}." }
        false
      }
    }

    biometricAvailable = isAvailable
    return isAvailable
  }

  /**
   * Suspends until the prompt callback reports. It resumes with null on success, or with
   * BiometryUnavailable, an EncryptionError, or an error mapped from the prompt's error code.
   */
  suspend fun saveSpinToKeychain(
    context: Context,
    spin: SPin,
    fragment: Fragment,
    promptInfo: BiometricPrompt.PromptInfo
  ): BiometricKeychainAppError? {
    // The prompt is built and shown on the main thread whatever dispatcher the caller is on.
    return withContext(Dispatchers.Main) {
      suspendCoroutine {
        // Uses the stored flag rather than a fresh status query.
        if (!biometricAvailable) {
          it.resume(
            BiometricKeychainAppError.BiometryUnavailable
          )
          return@suspendCoroutine
        }

        val keychain = Keychain.createKeychain(context)
        val callback = object : BiometricKeychain.Prompt.Callback.Encryption<SPin>(keychain) {
          override fun onEncrypted() {
            L.logDebug { "saveSpinToKeychain(): Enabled biometrics authentication for $spin." }
            // The preference is set only after encryption completes, so it follows what the
            // keychain actually holds.
            Preferences.isSPinBiometricsEnabled.value = true
            it.resume(null)
          }

          override fun onEncryptionFailed(e: BiometricKeychain.Error) {
            L.logError {
              "saveSpinToKeychain(): Failed to enable biometrics authentication for $spin. - BiometricAuthenticationError message: $e"
            }
            it.resume(BiometricKeychainAppError.EncryptionError(e))
          }

          override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // super runs first so the base callback handles the error before the continuation
            // resumes.
            super.onAuthenticationError(errorCode, errString)

            val error = mapErrorCode(errorCode)
            it.resume(error)
          }
        }

        val prompt = BiometricKeychain.Prompt<BiometricKeychain.Prompt.Callback.Encryption<SPin>>(
          fragment,
          MainScope().asExecutor(),
          promptInfo,
          callback
        )

        // The item is stored as JSON via its serializer. authenticate reads the same identifier,
        // and disableBiometricsAuthentication removes it.
        BiometricKeychain.getInstance(context).encrypt(
          key = "sPin",
          value = spin,
          prompt = prompt,
          serializer = { Json.encodeToJsonElement<SPin?>(it) }
        )
      }
    }
  }

  /**
   * Resumes with Success holding the decrypted item's rawValue, or with a Failure holding
   * BiometryUnavailable, a mapped prompt error, or a DecryptionError.
   */
  suspend fun authenticate(
    fragment: Fragment,
    promptInfo: BiometricPrompt.PromptInfo
  ): Result<String, SDKError> {
    return withContext(Dispatchers.Main) {
      suspendCoroutine { coroutineContinuation ->
        if (!biometricAvailable) {
          coroutineContinuation.resume(Failure(BiometricKeychainAppError.BiometryUnavailable))
          return@suspendCoroutine
        }

        // requireContext throws if the fragment is not attached.
        val context = fragment.requireContext()
        val keychain = Keychain.createKeychain(context)
        val callback: BiometricKeychain.Prompt.Callback.Decryption<SPin> =
          object : BiometricKeychain.Prompt.Callback.Decryption<SPin>(keychain) {
            override fun onDecrypted(decryptedObject: SPin?) {
              // A null decode result is reported as a DecryptionError rather than a success.
              if (decryptedObject != null) {
                L.logDebug { "authenticate(): Successfully authenticated item sPin. $decryptedObject" }
                coroutineContinuation.resume(Success(decryptedObject.rawValue))
              } else {
                val error = BiometricKeychainAppError.DecryptionError(ContextualizedErrorContext().withReason("decryptedObject was null"))
                coroutineContinuation.resume(Failure(error))
              }
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
              super.onAuthenticationError(errorCode, errString)

              val error = mapErrorCode(errorCode)
              coroutineContinuation.resume(Failure(error))
            }

            override fun onDecryptionFailed(e: BiometricKeychain.Error) {
              // An invalidated key can no longer decrypt the stored item, so the item is removed
              // and the preference cleared. Other decryption failures leave the item in place.
              val isKeyInvalidated = e.isKeyInvalidatedError()
              if (isKeyInvalidated) {
                removeAllSpins(context)
                // removeAllSpins clears the preference only after a successful remove, so this
                // line resets it even if removal failed.
                Preferences.isSPinBiometricsEnabled.value = false
              }
              L.logError { "authenticate(): Failed to retrieve item for sPin. - Error message: $e" }
              coroutineContinuation.resume(Failure(BiometricKeychainAppError.DecryptionError(e.asUnderlyingContext())))
            }
          }
        val prompt: BiometricKeychain.Prompt<BiometricKeychain.Prompt.Callback.Decryption<SPin>> =
          BiometricKeychain.Prompt(
            fragment,
            MainScope().asExecutor(),
            promptInfo,
            callback
          )
        // Decodes with the same JSON serializer that store used to encode the item.
        BiometricKeychain.getInstance(context).decrypt(
          key = "sPin",
          prompt = prompt,
          instantiate = { Json.decodeFromJsonElement<SPin>(it) }
        )
      }
    }
  }

  /**
   * Confirmation is not required, so a passive biometric match can finish the prompt without an
   * extra tap. The title and negative button text come from app resources.
   */
  fun buildPromptInfo(): BiometricPrompt.PromptInfo {
    val builder = BiometricPrompt.PromptInfo.Builder()
    val promptInfo = builder
      .setTitle(getAppString(R.string.biometric_prompt_title))
      .setNegativeButtonText(getAppString(R.string.biometric_prompt_negative_button))
      .setConfirmationRequired(false)
      .build()

    return promptInfo
  }

  /**
   * The negative button maps to Canceled, both lockout codes map to KeychainLockout, and every
   * other code is wrapped unchanged in AuthenticationError. Example: ERROR_LOCKOUT_PERMANENT gives
   * KeychainLockout.
   */
  fun mapErrorCode(errorCode: Int): BiometricKeychainAppError {
    return when (errorCode) {
      BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
        L.logVerbose { "toggleBiometricSpinEnabled(): Biometric SPIN entry was cancelled" }
        BiometricKeychainAppError.Canceled
      }

      BiometricPrompt.ERROR_LOCKOUT,
      BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
        BiometricKeychainAppError.KeychainLockout
      }

      else -> {
        BiometricKeychainAppError.AuthenticationError(errorCode)
      }
    }
  }

  /**
   * True for KeyInvalidated directly, or for a KeychainFailed whose underlying throwable is a
   * KeyPermanentlyInvalidatedException. A KeychainFailed with no underlying throwable gives false.
   */
  fun BiometricKeychain.Error.isKeyInvalidatedError(): Boolean {
    return if (this is BiometricKeychain.Error.KeyInvalidated) {
      true
    } else if (this is BiometricKeychain.Error.KeychainFailed) {
      val keychainError = this.keychainError.underlyingThrowable ?: return false
      keychainError is KeyPermanentlyInvalidatedException
    } else {
      false
    }
  }
}
