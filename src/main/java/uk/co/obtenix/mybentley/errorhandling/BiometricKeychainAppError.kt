/*
 * Biometric keychain failures that also serve as connector errors: user cancellation, lockout,
 * authentication not enabled, biometry unavailable, and failures that carry an error code or a
 * cause.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.biometrickeychain.BiometricKeychain
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class BiometricKeychainAppError(
    context: ContextualizedErrorContext = ContextualizedErrorContext()
) : AppError(context), ConnectorError {
    object Canceled : BiometricKeychainAppError()
    object KeychainLockout : BiometricKeychainAppError()
    object AuthenticationNotEnabled : BiometricKeychainAppError()
    object BiometryUnavailable : BiometricKeychainAppError()
    /**
     * Keeps only the raw integer code, with no underlying context.
     */
    class AuthenticationError(val errorCode: Int) : BiometricKeychainAppError()
    class EncryptionError(
        val keychainError: BiometricKeychain.Error,
    ) : BiometricKeychainAppError(keychainError.asUnderlyingContext())
    /**
     * Takes a ready-made context from the caller instead of deriving one from a keychain error.
     */
    class DecryptionError(context: ContextualizedErrorContext) : BiometricKeychainAppError(context)
}
