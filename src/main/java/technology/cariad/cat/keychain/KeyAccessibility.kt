/*
 * Describes the user-authentication rules a generated key receives and copies them onto a
 * KeyGenParameterSpec.Builder through applyTo, which generateMasterKey calls before building the
 * spec. A null property leaves that builder setting at its default. Equality and hashing use the
 * concrete class and the three properties.
 */
package technology.cariad.cat.keychain

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

sealed class KeyAccessibility {
    abstract val isUserAuthenticationRequired: Boolean
    abstract val authenticationValiditySeconds: Int?
    abstract val invalidatedByBiometricEnrollment: Boolean?

    fun applyTo(keyGenParameterSpecBuilder: KeyGenParameterSpec.Builder) {
        keyGenParameterSpecBuilder.setUserAuthenticationRequired(isUserAuthenticationRequired)

        // Neither KeyAccessibilityAlways nor KeyAccessibilityBiometric sets a validity, so for
        // them this block is skipped. From API 30 on, the duration is paired with strong biometric
        // or device credential; earlier versions only have the duration setter.
        authenticationValiditySeconds?.let { authenticationValiditySeconds ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                keyGenParameterSpecBuilder.setUserAuthenticationParameters(
                    authenticationValiditySeconds,
                    KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL
                )
            } else {
                keyGenParameterSpecBuilder.setUserAuthenticationValidityDurationSeconds(
                    authenticationValiditySeconds
                )
            }
        }

        invalidatedByBiometricEnrollment?.let { invalidatedByBiometricEnrollment ->
            keyGenParameterSpecBuilder.setInvalidatedByBiometricEnrollment(
                invalidatedByBiometricEnrollment
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Accessibilities of different classes are never equal, even when all their properties
        // match.
        if (javaClass != other?.javaClass) return false

        other as KeyAccessibility

        if (this.isUserAuthenticationRequired != other.isUserAuthenticationRequired) return false
        if (this.authenticationValiditySeconds != other.authenticationValiditySeconds) return false
        if (this.invalidatedByBiometricEnrollment != other.invalidatedByBiometricEnrollment) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isUserAuthenticationRequired.hashCode()
        // A null validity counts as 0. For KeyAccessibilityAlways: false hashes to 1237, 1237*31 =
        // 38347, then 38347*31 = 1188757.
        result = 31 * result + (authenticationValiditySeconds ?: 0)
        result = 31 * result + (invalidatedByBiometricEnrollment?.hashCode() ?: 0)
        return result
    }
}
