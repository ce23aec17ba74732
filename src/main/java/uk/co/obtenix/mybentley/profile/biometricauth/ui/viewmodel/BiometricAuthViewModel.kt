/*
 * Saves the SPin this view model was built with into the biometric keychain through
 * BiometricAuthenticationManager. It passes along the application context, the calling fragment
 * and the prompt details. A null result means success and is passed on unchanged; any error is
 * logged and returned to the caller.
 */
package uk.co.obtenix.mybentley.profile.biometricauth.ui.viewmodel

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.errorhandling.BiometricKeychainAppError
import uk.co.obtenix.mybentley.errorhandling.logError
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.spin.data.model.SPin
import uk.co.obtenix.mybentley.util.kotlin.resolveString

class BiometricAuthViewModel(
    private val sPin: SPin
) : AndroidViewModel() {

    val title: String = resolveString(R.string.enable_biometric_auth_page_title)

    /**
     * Callers check the returned value for null to tell success from failure.
     */
    suspend fun saveSpinToKeychain(
        fragment: Fragment,
        biometricInfo: BiometricPrompt.PromptInfo
    ): BiometricKeychainAppError? =
        when (val error = BiometricAuthenticationManager.saveSpinToKeychain(
            ApplicationContextProvider.applicationContext, sPin, fragment, biometricInfo
        )) {
            null -> null.also {
                L.logDebug { "saveSpinToKeychain(): Successfully saved SPIN to biometric Keychain" }
            }
            else -> {
                // Logs the error object itself through logError before returning it.
                L.logError(error) { "saveSpinToKeychain(): Failed to save SPIN to biometric Keychain" }
                error
            }
        }
}
