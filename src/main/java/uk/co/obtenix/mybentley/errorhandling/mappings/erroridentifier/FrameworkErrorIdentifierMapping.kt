/*
 * Turns error values from several framework libraries into UserfacingErrorIdentifier codes. Each
 * extension function picks a code whose prefix names the library, such as "BKEY", "HTTP" or
 * "KEYCH". Wrapped errors are resolved by delegating to another mapper: a biometric keychain
 * failure reuses the Keychain codes, and BLE and identity HTTP failures reuse the HTTP conversion.
 * Some mappers return null for certain cases, so their callers must handle having no identifier.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

import technology.cariad.cat.biometrickeychain.BiometricKeychain
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.getHttpResponseStatusCode
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.imagecache.ImageClient
import technology.cariad.cat.keychain.Keychain
import uk.co.obtenix.mybentley.errorhandling.toUserfacingErrorIdentifier

/**
 * The when has no else branch, so it must cover every Error subtype, and a new subtype stops
 * compilation until it gets a code. KeychainFailed returns the KEYCH code of its inner keychain
 * error rather than a BKEY code.
 */
fun BiometricKeychain.Error.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is BiometricKeychain.Error.KeychainFailed -> this.keychainError.mapToUserfacingErrorIdentifier()
        is BiometricKeychain.Error.KeyInvalidated -> UserfacingErrorIdentifier("BKEY.2")
        is BiometricKeychain.Error.NoHardwarePresent -> UserfacingErrorIdentifier("BKEY.3")
        is BiometricKeychain.Error.NoBiometricsEnrolled -> UserfacingErrorIdentifier("BKEY.4")
        is BiometricKeychain.Error.HardwareCurrentlyUnavailable -> UserfacingErrorIdentifier("BKEY.5")
    }
}

/**
 * Returns null for Other. The Http case prepends "BLE.2." to the identifier string of the wrapped
 * HTTP error, so an inner identifier X yields "BLE.2.X".
 */
fun BLEIdent.Error.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is BLEIdent.Error.LoadingCancelled -> UserfacingErrorIdentifier("BLE.1")
        is BLEIdent.Error.Http -> UserfacingErrorIdentifier("BLE.2." + this.httpError.toUserfacingErrorIdentifier().identifier)
        is BLEIdent.Error.Other -> null
    }
}

/**
 * Every GenXError maps to the single code "GENX.1", whatever its subtype.
 */
fun GenXError.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier {
    return UserfacingErrorIdentifier("GENX.1")
}

/**
 * InvalidResponse appends the status code found in its context, or "U" when there is none, so a
 * 404 gives "HTTP.2.404" and a missing status gives "HTTP.2.U". UnrecognizedResponse always
 * appends its response status, for example "HTTP.3.500". Network returns null.
 */
fun HttpError.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is HttpError.ResponseDeserialization -> UserfacingErrorIdentifier("HTTP.1")
        is HttpError.Execution -> UserfacingErrorIdentifier("HTTP.6")
        is HttpError.InvalidResponse -> UserfacingErrorIdentifier("HTTP.2." + (this.context.getHttpResponseStatusCode()?.statusCode ?: "U"))
        is HttpError.UnrecognizedResponse -> UserfacingErrorIdentifier("HTTP.3." + this.httpResponse.status.statusCode)
        is HttpError.UnexpectedAuthorization -> UserfacingErrorIdentifier("HTTP.4")
        is HttpError.Authorization -> UserfacingErrorIdentifier("HTTP.5")
        is HttpError.Network -> null
        is HttpError.RequestSerialization -> UserfacingErrorIdentifier("HTTP.7")
        is HttpError.InvalidJsonWebTokenFormat -> UserfacingErrorIdentifier("HTTP.8")
    }
}

/**
 * Builds the code from the server's HTTP status alone, so a 503 response gives "JSON.503".
 */
fun JsonServerError.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier {
    return UserfacingErrorIdentifier("JSON.${this.httpStatus.statusCode}")
}

/**
 * The Http case returns the wrapped error's conversion unchanged, with no IDK prefix. Every other
 * case has a fixed IDK code.
 */
fun IdentityKit.Error.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is IdentityKit.Error.Http -> this.httpError.toUserfacingErrorIdentifier()
        is IdentityKit.Error.AuthorizationError -> UserfacingErrorIdentifier("IDK.1")
        is IdentityKit.Error.ExpiredToken -> UserfacingErrorIdentifier("IDK.3")
        is IdentityKit.Error.InvalidRedirectURL -> UserfacingErrorIdentifier("IDK.4")
        is IdentityKit.Error.Keychain -> UserfacingErrorIdentifier("IDK.5")
        is IdentityKit.Error.MissingBaseURL -> UserfacingErrorIdentifier("IDK.6")
        is IdentityKit.Error.MissingState -> UserfacingErrorIdentifier("IDK.7")
        is IdentityKit.Error.NoTokenAvailable -> UserfacingErrorIdentifier("IDK.8")
        is IdentityKit.Error.MissingUserEmailAddress -> UserfacingErrorIdentifier("IDK.9")
        is IdentityKit.Error.LoadingCancelled -> UserfacingErrorIdentifier("IDK.10")
        is IdentityKit.Error.SystemTimeChanged -> UserfacingErrorIdentifier("IDK.11")
        is IdentityKit.Error.LoginRequired -> UserfacingErrorIdentifier("IDK.12")
        is IdentityKit.Error.PlayIntegrity -> UserfacingErrorIdentifier("IDK.16")
    }
}

/**
 * LoadingFailed delegates to toThrowableUserfacingErrorIdentifier on its inner error. The two
 * image-specific cases use the "FW.IC" prefix.
 */
fun ImageClient.Error.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is ImageClient.Error.ImageNotFound -> UserfacingErrorIdentifier("FW.IC.1")
        is ImageClient.Error.ImageCouldNotBeCreated -> UserfacingErrorIdentifier("FW.IC.2")
        is ImageClient.Error.LoadingFailed -> this.error.toExceptionUserfacingErrorIdentifier()
    }
}

/**
 * Each keychain failure kind has its own fixed KEYCH code from 1 to 10. These codes also surface
 * through BiometricKeychain KeychainFailed errors.
 */
fun Keychain.Error.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is Keychain.Error.KeyStoreAccess -> UserfacingErrorIdentifier("KEYCH.1")
        is Keychain.Error.FileAccess -> UserfacingErrorIdentifier("KEYCH.2")
        is Keychain.Error.ObjectDeserialization -> UserfacingErrorIdentifier("KEYCH.3")
        is Keychain.Error.InvalidKey -> UserfacingErrorIdentifier("KEYCH.4")
        is Keychain.Error.KeyGeneration -> UserfacingErrorIdentifier("KEYCH.5")
        is Keychain.Error.KeyDestroyed -> UserfacingErrorIdentifier("KEYCH.6")
        is Keychain.Error.Encryption -> UserfacingErrorIdentifier("KEYCH.7")
        is Keychain.Error.Decryption -> UserfacingErrorIdentifier("KEYCH.8")
        is Keychain.Error.Deletion -> UserfacingErrorIdentifier("KEYCH.9")
        is Keychain.Error.Serialization -> UserfacingErrorIdentifier("KEYCH.10")
    }
}
