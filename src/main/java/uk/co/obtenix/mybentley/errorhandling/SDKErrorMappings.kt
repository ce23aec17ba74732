/*
 * Turns any SDK error into three views: a technical error for diagnostics, a user-facing error
 * carrying the message, and a user-facing identifier code. Each view first matches the error's
 * concrete type against a per-library mapper. If nothing matches, it unwraps a contextualized
 * error, recursing into the underlying SDK error or mapping the underlying throwable, and
 * otherwise falls back to an unknown value. The localized description combines the message and the
 * identifier, and adds technical detail only when a debug preference is enabled.
 */
package uk.co.obtenix.mybentley.errorhandling

import de.ixmevex.bentleyconnector.errors.BentleyError
import technology.cariad.cat.biometrickeychain.BiometricKeychain
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.google.places.GooglePlacesError
import technology.cariad.cat.googleplacesgeocoder.GooglePlacesAddressResolver
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.defaults.JsonServerError
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.imagecache.ImageClient
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.underlyingSDKError
import technology.cariad.cat.utility.error.underlyingThrowable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.errorhandling.mappings.toAddressResolverUserfacingError
import uk.co.obtenix.mybentley.errorhandling.mappings.toAddressResolverUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.toGooglePlacesUserfacingError
import uk.co.obtenix.mybentley.errorhandling.mappings.toGooglePlacesUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.toVinScannerTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.toVinScannerUserfacingError
import uk.co.obtenix.mybentley.errorhandling.mappings.toVinScannerUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.UserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.appErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.fromBiometricKeychainError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.fromBleIdentError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.fromHttpError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.fromImageClientError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.fromJsonServerError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.fromKeychainError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.fromPendingActionError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.mapErrorToIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.toThrowableUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.TechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.appErrorToTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.httpErrorToTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.imageClientErrorToTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.mbbErrorToTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.UserfacingError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapAppError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapBentleyError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapBiometricKeychainError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapBleIdentError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapHttpError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapIdentityKitError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapImageClientError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapKeychainError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapMbbError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapPendingActionError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapThrowable
import uk.co.obtenix.mybentley.util.kotlin.localizedString

/**
 * Resolves in three stages. First, the first matching type branch wins. When the when yields null,
 * a ContextualizedError is unwrapped and this getter recurses on its underlying SDK error, so
 * nested wrappers are peeled until one maps. Failing that, the underlying throwable becomes
 * TechnicalError.Specific holding its toString(). Anything else ends as TechnicalError.Unknown
 * holding this error. For example, a contextualized error that matches no branch and wraps an
 * HttpError yields httpErrorToTechnicalError of that HttpError.
 */
val SDKError.technicalError: TechnicalError
    get() = when (this) {
        is AppError -> appErrorToTechnicalError(this)
        is MBBError -> mbbErrorToTechnicalError(this)
        is HttpError -> httpErrorToTechnicalError(this)
        is ImageClient.Error -> imageClientErrorToTechnicalError(this)
        is VINScannerError -> this.toVinScannerTechnicalError()
        else -> null
    } ?: (this as? ContextualizedError)?.underlyingSDKError?.technicalError
        ?: (this as? ContextualizedError)?.underlyingThrowable?.let { TechnicalError.Specific(it.toString()) }
        ?: TechnicalError.Unknown(this)

/**
 * Uses the same three-stage resolution as technicalError but covers more libraries. The throwable
 * fallback goes through mapThrowable, and the final fallback is UserfacingError.Unknown. Branches
 * are tested top to bottom, so an error matching several types takes the first one's mapping. An
 * AppError that also wraps an underlying error goes to mapAppError first, and its wrapped error is
 * consulted only if that branch gives null.
 */
val SDKError.userfacingError: UserfacingError
    get() = when (this) {
        is AppError -> mapAppError(this)
        is BentleyError -> mapBentleyError(this)
        is MBBError -> mapMbbError(this)
        is HttpError -> mapHttpError(this)
        is GooglePlacesError -> this.toGooglePlacesUserfacingError()
        is GooglePlacesAddressResolver.Error -> this.toAddressResolverUserfacingError()
        is Keychain.Error -> mapKeychainError(this)
        is BiometricKeychain.Error -> mapBiometricKeychainError(this)
        is PendingActionError -> mapPendingActionError(this)
        is ImageClient.Error -> mapImageClientError(this)
        is VINScannerError -> this.toVinScannerUserfacingError()
        is BLEIdent.Error -> this.mapBleIdentError()
        is IdentityKit.Error -> this.mapIdentityKitError()
        else -> null
    } ?: (this as? ContextualizedError)?.underlyingSDKError?.userfacingError
        ?: (this as? ContextualizedError)?.underlyingThrowable?.let { mapThrowable(it) }
        ?: UserfacingError.Unknown

/**
 * Produces the code shown beside the message, resolved the same way. JsonServerError has a branch
 * here but not in the other two getters. When no mapping, underlying error or throwable gives a
 * code, the fixed identifier "UND" is used.
 */
val SDKError.userfacingErrorIdentifier: UserfacingErrorIdentifier
    get() = when (this) {
        is AppError -> appErrorIdentifier(this)
        is MBBError -> mapErrorToIdentifier(this)
        is HttpError -> fromHttpError(this)
        is GooglePlacesAddressResolver.Error -> this.toAddressResolverUserfacingErrorIdentifier()
        is GooglePlacesError -> this.toGooglePlacesUserfacingErrorIdentifier()
        is Keychain.Error -> fromKeychainError(this)
        is BiometricKeychain.Error -> fromBiometricKeychainError(this)
        is ImageClient.Error -> fromImageClientError(this)
        is PendingActionError -> fromPendingActionError(this)
        is VINScannerError -> this.toVinScannerUserfacingErrorIdentifier()
        is JsonServerError -> fromJsonServerError(this)
        is BLEIdent.Error -> fromBleIdentError(this)
        else -> null
    } ?: (this as? ContextualizedError)?.underlyingSDKError?.userfacingErrorIdentifier
        ?: (this as? ContextualizedError)?.underlyingThrowable?.toThrowableUserfacingErrorIdentifier()
        ?: UserfacingErrorIdentifier("UND")

/**
 * Builds the text shown to the user from userfacingError and userfacingErrorIdentifier, which each
 * resolve the error independently.
 */
val SDKError.userfacingLocalizedDescription: String
    get() {
        val description = this.userfacingError.userfacingMessage

        // The identifier is a localized label, a space and the code. With code ABC it reads
        // "<label> ABC", and the returned text is "<message> (<label> ABC)".
        val identifier = "${R.string.error_code_label.localizedString()} ${userfacingErrorIdentifier.identifier}"
        // The preference is read on every call, so toggling it changes later descriptions. When it
        // is on, technicalDescription() is appended inside the same parentheses after a dash.
        return if (Preferences.Debug.technicalErrorFeatureToggle.value) {
            "$description ($identifier - ${this.technicalDescription()})"
        } else {
            "$description ($identifier)"
        }
    }
