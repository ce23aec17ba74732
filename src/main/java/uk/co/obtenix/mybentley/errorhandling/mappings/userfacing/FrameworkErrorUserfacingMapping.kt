/*
 * Maps errors from the HTTP client, keychain, BLE identification, identity, image cache and
 * biometric keychain libraries onto UserfacingError. A mapping that returns null produces no
 * user-facing error for that case, so callers must handle null. The identity, image and biometric
 * mappings reuse other mappings or shared helpers such as isConsentRequired. Each when is an
 * expression with no else branch, so a new library error subtype stops compilation until it gets a
 * mapping.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.userfacing

import technology.cariad.cat.biometrickeychain.BiometricKeychain
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.imagecache.ImageClient
import technology.cariad.cat.keychain.Keychain

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.errorhandling.isConsentRequired

/**
 * Authorization failures return null, so this mapping gives them no message. Every other HTTP
 * error becomes a network, server or internal error.
 */
fun HttpError.mapToUserfacingError(): UserfacingError? {
    return when (this) {
        is HttpError.Authorization -> null
        is HttpError.Network -> UserfacingError.Network()
        is HttpError.ResponseDeserialization -> UserfacingError.Server(R.string.error_server_invalid_response)
        is HttpError.InvalidResponse -> UserfacingError.Server(R.string.error_server_invalid_response)
        is HttpError.UnrecognizedResponse -> {
            // A 304 Not Modified that arrives as an unrecognized response gets a specific status
            // message. Any other unrecognized status, such as 418, is treated as an invalid server
            // response.
            if (this.httpResponse.status == HttpStatus.notModified) {
                UserfacingError.Specific(R.string.error_specific_http_status)
            } else {
                UserfacingError.Server(R.string.error_server_invalid_response)
            }
        }
        is HttpError.UnexpectedAuthorization -> UserfacingError.Internal()
        is HttpError.Execution -> UserfacingError.Internal()
        is HttpError.RequestSerialization -> UserfacingError.Internal()
        is HttpError.InvalidJsonWebTokenFormat -> UserfacingError.Server()
    }
}

/**
 * Every keychain error maps to null, so none of them produces a user-facing error through this
 * function.
 */
fun Keychain.Error.mapToUserfacingError(): UserfacingError? {
    return when (this) {
        is Keychain.Error.KeyStoreAccess -> null
        is Keychain.Error.FileAccess -> null
        is Keychain.Error.ObjectDeserialization -> null
        is Keychain.Error.InvalidKey -> null
        is Keychain.Error.KeyGeneration -> null
        is Keychain.Error.KeyDestroyed -> null
        is Keychain.Error.Encryption -> null
        is Keychain.Error.Decryption -> null
        is Keychain.Error.Deletion -> null
        is Keychain.Error.Serialization -> null
    }
}

/**
 * Only a cancelled load becomes an internal error; HTTP and other BLE failures yield null.
 */
fun BLEIdent.Error.mapToUserfacingError(): UserfacingError? {
    return when (this) {
        is BLEIdent.Error.Http -> null
        is BLEIdent.Error.Other -> null
        is BLEIdent.Error.LoadingCancelled -> UserfacingError.Internal()
    }
}

/**
 * Never returns null. HTTP, keychain, authorization and cancelled-loading errors ask
 * isConsentRequired whether consent is missing and show the consent message if so, otherwise a
 * server error.
 */
fun IdentityKit.Error.mapToUserfacingError(): UserfacingError {
    return when (this) {
        is IdentityKit.Error.Http -> {
            if (this.isConsentRequired()) {
                UserfacingError.Specific(R.string.error_consent_required)
            } else {
                UserfacingError.Server()
            }
        }
        is IdentityKit.Error.Keychain -> {
            if (this.isConsentRequired()) {
                UserfacingError.Specific(R.string.error_consent_required)
            } else {
                UserfacingError.Server()
            }
        }
        is IdentityKit.Error.AuthorizationError -> {
            if (this.isConsentRequired()) {
                UserfacingError.Specific(R.string.error_consent_required)
            } else {
                UserfacingError.Server()
            }
        }
        is IdentityKit.Error.PlayIntegrity -> UserfacingError.Server()
        is IdentityKit.Error.LoadingCancelled -> {
            if (this.isConsentRequired()) {
                UserfacingError.Specific(R.string.error_consent_required)
            } else {
                UserfacingError.Server()
            }
        }

        is IdentityKit.Error.ExpiredToken -> {
            // ExpiredToken and NoTokenAvailable share the token-expired message.
            UserfacingError.Specific(R.string.error_token_expired)
        }
        is IdentityKit.Error.NoTokenAvailable -> {
            UserfacingError.Specific(R.string.error_token_expired)
        }
        is IdentityKit.Error.SystemTimeChanged -> UserfacingError.Internal()
        is IdentityKit.Error.MissingUserEmailAddress -> UserfacingError.Specific(R.string.error_missing_user_email)
        is IdentityKit.Error.InvalidRedirectURL -> UserfacingError.Server()
        is IdentityKit.Error.MissingBaseURL -> UserfacingError.Internal()
        is IdentityKit.Error.MissingState -> UserfacingError.Server()
        is IdentityKit.Error.LoginRequired -> UserfacingError.Specific(R.string.error_login_required)
    }
}

fun ImageClient.Error.mapToUserfacingError(): UserfacingError {
    return when(this) {
        is ImageClient.Error.ImageNotFound -> {
            UserfacingError.Server()
        }
        is ImageClient.Error.ImageCouldNotBeCreated -> {
            UserfacingError.Server()
        }
        is ImageClient.Error.LoadingFailed -> {
            // Delegates to the mapping for the wrapped error. Because this function returns a
            // non-null value, that mapping's result must be non-null too.
            this.error.mapToUserfacingError()
        }
    }
}

/**
 * All biometric availability problems become internal errors. Only a keychain failure can produce
 * null, by passing on the result of the keychain error's own mapping.
 */
fun BiometricKeychain.Error.mapToUserfacingError(): UserfacingError? {
    return when(this) {
        is BiometricKeychain.Error.KeyInvalidated -> {
            UserfacingError.Internal()
        }
        is BiometricKeychain.Error.NoHardwarePresent -> {
            UserfacingError.Internal()
        }
        is BiometricKeychain.Error.NoBiometricsEnrolled -> {
            UserfacingError.Internal()
        }
        is BiometricKeychain.Error.HardwareCurrentlyUnavailable -> {
            UserfacingError.Internal()
        }
        is BiometricKeychain.Error.KeychainFailed -> {
            this.keychainError.mapToUserfacingError()
        }
    }
}
