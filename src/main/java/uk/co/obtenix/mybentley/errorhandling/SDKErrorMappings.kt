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
import uk.co.obtenix.mybentley.errorhandling.mappings.toTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.toUserfacingError
import uk.co.obtenix.mybentley.errorhandling.mappings.toUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.UserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.mapPendingActionError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.toBentleyUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.mapToUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.toExceptionUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.toUserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.TechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.httpErrorToTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.imageClientErrorToTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.mapAppError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.mbbErrorToTechnicalError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.UserfacingError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapAppError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapBentleyError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.mapToUserfacingError
import uk.co.obtenix.mybentley.util.kotlin.localizedString

/**
 * Resolves in three stages. First, the first matching type branch wins. When the when yields null,
 * a ContextualizedError is unwrapped and this function recurses on its underlying SDK error, so
 * nested wrappers are peeled until one maps. Failing that, the underlying throwable becomes
 * TechnicalError.Specific holding its toString(). Anything else ends as TechnicalError.Unknown
 * holding this error. For example, a contextualized error that matches no branch and wraps an
 * HttpError yields httpErrorToTechnicalError of that HttpError.
 */
fun SDKError.toTechnicalError(): TechnicalError =
    when (this) {
        is AppError -> mapAppError(this)
        is MBBError -> this.mbbErrorToTechnicalError()
        is HttpError -> this.httpErrorToTechnicalError()
        is ImageClient.Error -> this.imageClientErrorToTechnicalError()
        is VINScannerError -> this.toTechnicalError()
        else -> null
    } ?: (this as? ContextualizedError)?.underlyingSDKError?.toTechnicalError()
        ?: (this as? ContextualizedError)?.underlyingThrowable?.let { TechnicalError.Specific(it.toString()) }
        ?: TechnicalError.Unknown(this)

/**
 * Uses the same three-stage resolution as toTechnicalError but covers more libraries. The throwable
 * fallback goes through mapThrowable, and the final fallback is UserfacingError.Unknown. Branches
 * are tested top to bottom, so an error matching several types takes the first one's mapping. An
 * AppError that also wraps an underlying error goes to mapAppError first, and its wrapped error is
 * consulted only if that branch gives null.
 */
fun SDKError.toUserfacingError(): UserfacingError =
    when (this) {
        is AppError -> this.mapAppError()
        is BentleyError -> this.mapBentleyError()
        is MBBError -> this.mapToUserfacingError()
        is HttpError -> this.mapToUserfacingError()
        is GooglePlacesError -> this.toUserfacingError()
        is GooglePlacesAddressResolver.Error -> this.toUserfacingError()
        is Keychain.Error -> this.mapToUserfacingError()
        is BiometricKeychain.Error -> this.mapToUserfacingError()
        is PendingActionError -> this.mapToUserfacingError()
        is ImageClient.Error -> this.mapToUserfacingError()
        is VINScannerError -> this.toUserfacingError()
        is BLEIdent.Error -> this.mapToUserfacingError()
        is IdentityKit.Error -> this.mapToUserfacingError()
        else -> null
    } ?: (this as? ContextualizedError)?.underlyingSDKError?.toUserfacingError()
        ?: (this as? ContextualizedError)?.underlyingThrowable?.mapToUserfacingError()
        ?: UserfacingError.Unknown

/**
 * Produces the code shown beside the message, resolved the same way. JsonServerError has a branch
 * here but not in the other two functions. When no mapping, underlying error or throwable gives a
 * code, the fixed identifier "UND" is used.
 */
fun SDKError.toUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (this) {
        is AppError -> this.toUserfacingErrorIdentifier()
        is BentleyError -> this.toBentleyUserfacingErrorIdentifier()
        is MBBError -> this.mapToUserfacingErrorIdentifier()
        is HttpError -> this.mapToUserfacingErrorIdentifier()
        is GooglePlacesAddressResolver.Error -> this.toUserfacingErrorIdentifier()
        is GooglePlacesError -> this.toUserfacingErrorIdentifier()
        is Keychain.Error -> this.mapToUserfacingErrorIdentifier()
        is BiometricKeychain.Error -> this.mapToUserfacingErrorIdentifier()
        is ImageClient.Error -> this.mapToUserfacingErrorIdentifier()
        is PendingActionError -> this.mapPendingActionError()
        is VINScannerError -> this.toUserfacingErrorIdentifier()
        is JsonServerError -> this.mapToUserfacingErrorIdentifier()
        is BLEIdent.Error -> this.mapToUserfacingErrorIdentifier()
        else -> null
    } ?: (this as? ContextualizedError)?.underlyingSDKError?.toUserfacingErrorIdentifier()
        ?: (this as? ContextualizedError)?.underlyingThrowable?.toExceptionUserfacingErrorIdentifier()
        ?: UserfacingErrorIdentifier("UND")

/**
 * Builds the text shown to the user from toUserfacingError and toUserfacingErrorIdentifier, which each
 * resolve the error independently.
 */
val SDKError.userfacingLocalizedDescription: String
    get() {
        val description = this.toUserfacingError().userfacingMessage

        // The identifier is a localized label, a space and the code. With code ABC it reads
        // "<label> ABC", and the returned text is "<message> (<label> ABC)".
        val identifier = "${R.string.error_code_label.localizedString()} ${toUserfacingErrorIdentifier().identifier}"
        // The preference is read on every call, so toggling it changes later descriptions. When it
        // is on, technicalDescription() is appended inside the same parentheses after a dash.
        return if (Preferences.Debug.technicalErrorFeatureToggle.value) {
            "$description ($identifier - ${this.technicalDescription()})"
        } else {
            "$description ($identifier)"
        }
    }
