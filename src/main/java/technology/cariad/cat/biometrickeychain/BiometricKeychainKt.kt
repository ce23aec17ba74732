/*
 * Holds helpers shared by the biometric keychain: the accessibility used for every keychain call,
 * the module name for logging, and the mapping from keychain errors to biometric keychain errors.
 */
package technology.cariad.cat.biometrickeychain

import technology.cariad.cat.keychain.KeyAccessibilityBiometric
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.underlyingThrowable

/**
 * Builds a new accessibility object on every call, with the flag set to true.
 */
internal fun newBiometricAccessibility() = KeyAccessibilityBiometric(true)

internal val moduleName: L.ModuleName = L.ModuleName("BiometricKeychain")

internal fun toBiometricError(
    error: Keychain.Error
): BiometricKeychain.Error {

    // Only KeyDestroyed gets its own error, carrying the underlying throwable as cause; any other
    // keychain error is wrapped unchanged.
    return when (error) {
        is Keychain.Error.KeyDestroyed -> {
            BiometricKeychain.Error.KeyInvalidated(
                cause = error.underlyingThrowable
            )
        }
        else -> {
            BiometricKeychain.Error.KeychainFailed(error)
        }
    }
}
