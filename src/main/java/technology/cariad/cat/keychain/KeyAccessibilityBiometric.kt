/*
 * Accessibility that requires user authentication without a validity window, so each key use needs
 * authentication. The caller decides whether enrolling new biometrics invalidates the key; aliases
 * use "bm_".
 */
package technology.cariad.cat.keychain

class KeyAccessibilityBiometric(
    override val invalidatedByBiometricEnrollment: Boolean
) : KeyAccessibility() {
    override val isUserAuthenticationRequired = true
    override val authenticationValiditySeconds: Int? = null

    override fun toString(): String {
        return "KeyAccessibilityBiometric(" +
                "invalidatedByBiometricEnrollment=$invalidatedByBiometricEnrollment" +
                ")"
    }

    companion object {
        internal val PREFIX = "bm_"
        internal val NAME = "biometric"
    }
}
