/*
 * Accessibility with no user authentication. PREFIX "a_" marks its key aliases in CryptoProvider,
 * and getKeyName returns NAME.
 */
package technology.cariad.cat.keychain

class KeyAccessibilityAlways : KeyAccessibility() {
    override val isUserAuthenticationRequired = false
    override val authenticationValiditySeconds: Int? = null
    override val invalidatedByBiometricEnrollment: Boolean? = null

    override fun toString(): String {
        return "KeyAccessibilityAlways()"
    }

    companion object {
        internal val PREFIX = "a_"
        internal val NAME = "always"
    }
}
