/*
 * Turns each app error into a UserfacingErrorIdentifier built from a short code string, or into
 * null for the variants that get no code. The top-level AppError conversion dispatches on the
 * error's family and hands it to a per-family extension function. That function either returns a
 * fixed code or forwards a wrapped error, throwable or lower-level error to another converter.
 * Every `when` is an expression with no else branch, so the compiler requires each subtype to be
 * handled, and adding a subtype forces a matching branch here. No state is kept, so each result
 * depends only on the error passed in.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

import uk.co.obtenix.mybentley.errorhandling.AddVehicleError
import uk.co.obtenix.mybentley.errorhandling.AddressResolutionError
import uk.co.obtenix.mybentley.errorhandling.AlertsError
import uk.co.obtenix.mybentley.errorhandling.AppError
import uk.co.obtenix.mybentley.errorhandling.BLEIdentError
import uk.co.obtenix.mybentley.errorhandling.BiometricKeychainAppError
import uk.co.obtenix.mybentley.errorhandling.CMSError
import uk.co.obtenix.mybentley.errorhandling.CapabilitiesError
import uk.co.obtenix.mybentley.errorhandling.CompoundRefreshableError
import uk.co.obtenix.mybentley.errorhandling.FileRequestError
import uk.co.obtenix.mybentley.errorhandling.IDKError
import uk.co.obtenix.mybentley.errorhandling.LastMileError
import uk.co.obtenix.mybentley.errorhandling.LogFilesError
import uk.co.obtenix.mybentley.errorhandling.LoginError
import uk.co.obtenix.mybentley.errorhandling.MBBReauthenticationError
import uk.co.obtenix.mybentley.errorhandling.NavigationError
import uk.co.obtenix.mybentley.errorhandling.NoSuchActivityError
import uk.co.obtenix.mybentley.errorhandling.PrimaryUserNominationError
import uk.co.obtenix.mybentley.errorhandling.RHFError
import uk.co.obtenix.mybentley.errorhandling.RemoteServicesError
import uk.co.obtenix.mybentley.errorhandling.SPINEditingError
import uk.co.obtenix.mybentley.errorhandling.SearchPOIError
import uk.co.obtenix.mybentley.errorhandling.TimerError
import uk.co.obtenix.mybentley.errorhandling.UnknownAppError
import uk.co.obtenix.mybentley.errorhandling.UnknownServerError
import uk.co.obtenix.mybentley.errorhandling.VTSError
import uk.co.obtenix.mybentley.errorhandling.WebformError
import uk.co.obtenix.mybentley.errorhandling.WrappedFWError
import uk.co.obtenix.mybentley.errorhandling.toUserfacingErrorIdentifier

/**
 * The result is null only when the chosen family function returns null. Among the fixed mappings,
 * that happens for the biometric encryption and decryption failures, the two capabilities load
 * failures, both reauthentication failures and the CMS feature-flag failure.
 */
public fun AppError.toUserfacingErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        // These two errors are single objects, so they are matched by equality rather than `is`,
        // and the three APP codes are the only ones built directly in this dispatcher.
        UnknownServerError -> UserfacingErrorIdentifier("APP.1")
        UnknownAppError -> UserfacingErrorIdentifier("APP.2")
        is NoSuchActivityError -> UserfacingErrorIdentifier("APP.3")
        is SearchPOIError -> searchPoiErrorIdentifier()
        is LoginError -> loginErrorIdentifier()
        is AddressResolutionError -> addressResolutionErrorIdentifier()
        is BiometricKeychainAppError -> biometricKeychainErrorIdentifier()
        is AddVehicleError -> addVehicleErrorIdentifier()
        is FileRequestError -> fileRequestErrorIdentifier()
        is TimerError -> timerErrorIdentifier()
        is LogFilesError -> logFilesErrorIdentifier()
        is LastMileError -> lastMileErrorIdentifier()
        is AlertsError -> alertsErrorIdentifier()
        is RHFError -> rhfErrorIdentifier()
        is CapabilitiesError -> capabilitiesErrorIdentifier()
        is RemoteServicesError -> remoteServicesErrorIdentifier()
        is CompoundRefreshableError -> compoundRefreshableErrorIdentifier()
        is NavigationError -> navigationErrorIdentifier()
        is VTSError -> vtsErrorIdentifier()
        is SPINEditingError -> spinEditingErrorIdentifier()
        is WebformError -> webformErrorIdentifier()
        is IDKError -> idkErrorIdentifier()
        is BLEIdentError -> bleIdentErrorIdentifier()
        is PrimaryUserNominationError -> primaryUserNominationErrorIdentifier()
        is WrappedFWError -> wrappedFwErrorIdentifier()
        is MBBReauthenticationError -> mbbReauthenticationErrorIdentifier()
        is CMSError -> cmsErrorIdentifier()
    }
}

/**
 * Technical always gets a fixed code, while the exception case passes its throwable to
 * toThrowableUserfacingErrorIdentifier, so that code depends on the throwable rather than on the
 * search error itself.
 */
public fun SearchPOIError.searchPoiErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is SearchPOIError.Technical -> UserfacingErrorIdentifier("SEARCH.1")
        is SearchPOIError.ExceptionOccured -> this.throwable.toExceptionUserfacingErrorIdentifier()
    }
}

/**
 * Both variants are objects matched by equality, so nothing carried by the error can change the
 * result.
 */
public fun NavigationError.navigationErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        NavigationError.AmapNotInstalled -> UserfacingErrorIdentifier("NAV.1")
        NavigationError.GoogleMapsNotInstalled -> UserfacingErrorIdentifier("NAV.2")
    }
}

/**
 * Only the account-not-created and timeout objects get LE codes. The three load failures forward
 * their inner error: the vehicle list failure goes to toBentleyUserfacingErrorIdentifier, and both
 * the user information and web auth URL failures go to the IdentityKit error mapping.
 */
public fun LoginError.loginErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        LoginError.UserAccountIsNotCreated -> UserfacingErrorIdentifier("LE.1")
        is LoginError.LoadVehicleListFailed -> this.error.toBentleyUserfacingErrorIdentifier()
        is LoginError.LoadUserInformationFailed -> this.error.mapToUserfacingErrorIdentifier()
        is LoginError.LoadLoginWebAuthURLFailed -> this.error.mapToUserfacingErrorIdentifier()
        // Only the Timeout object under LoadMbbUserFailed is matched, so this `when` stays
        // exhaustive only while Timeout is the one LoginError case in that group.
        LoginError.LoadMbbUserFailed.Timeout -> UserfacingErrorIdentifier("LE.2")
    }
}

/**
 * Variants are matched by type alone, so any data they carry never reaches the code.
 */
public fun AlertsError.alertsErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is AlertsError.MaximumProfileCountExceeded -> UserfacingErrorIdentifier("AE.1")
        is AlertsError.MaximumActiveProfileCountExceeded -> UserfacingErrorIdentifier("AE.2")
        is AlertsError.RequestError -> UserfacingErrorIdentifier("AE.3")
    }
}

/**
 * The request failure hands its mbbError to mapErrorToIdentifier, the same converter used by the
 * timer and remote-services mappings, so all three families share those codes.
 */
public fun RHFError.rhfErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        RHFError.UnknownUserLocationError -> UserfacingErrorIdentifier("RHF.3")
        is RHFError.RequestFailed -> this.mbbError.toUserfacingErrorIdentifier()
    }
}

/**
 * Both cases are fixed codes with no data taken from the error.
 */
public fun AddressResolutionError.addressResolutionErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        AddressResolutionError.ResolvedAddressMissing -> UserfacingErrorIdentifier("ADR.1")
        AddressResolutionError.EmptyCoordinate -> UserfacingErrorIdentifier("ADR.2")
    }
}

public fun AddVehicleError.addVehicleErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        AddVehicleError.InvalidVin -> UserfacingErrorIdentifier("AVE.1")
        AddVehicleError.NoDealerSelected -> UserfacingErrorIdentifier("AVE.2")
    }
}

/**
 * Matched by type only, so whatever the HTTP or connection variants carry is not part of the code,
 * and every HTTP failure yields the same value.
 */
public fun WebformError.webformErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is WebformError.AuthenticationFailed -> UserfacingErrorIdentifier("WF.0")
        is WebformError.Connection -> UserfacingErrorIdentifier("WF.1")
        is WebformError.HTTP -> UserfacingErrorIdentifier("WF.3")
        is WebformError.ReloginRequired -> UserfacingErrorIdentifier("WF.4")
        is WebformError.RequestCreationFailed -> UserfacingErrorIdentifier("WF.5")
    }
}

/**
 * The only variant takes its whole code from the wrapped exception through the throwable
 * converter.
 */
public fun CompoundRefreshableError.compoundRefreshableErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is CompoundRefreshableError.ExceptionOccurred -> this.exception.toExceptionUserfacingErrorIdentifier()
    }
}

/**
 * Expiry is a fixed code, while a failed request defers to mapErrorToIdentifier with its mbbError.
 */
public fun TimerError.timerErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        TimerError.TimersExpired -> UserfacingErrorIdentifier("TE.1")
        is TimerError.RequestFailed -> this.mbbError.toUserfacingErrorIdentifier()
    }
}

/**
 * Each of the seven variants has its own fixed FR code, and their payloads are ignored.
 */
public fun FileRequestError.fileRequestErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is FileRequestError.General -> UserfacingErrorIdentifier("FR.1")
        is FileRequestError.Http -> UserfacingErrorIdentifier("FR.2")
        is FileRequestError.FileWrite -> UserfacingErrorIdentifier("FR.3")
        is FileRequestError.FilePermission -> UserfacingErrorIdentifier("FR.4")
        is FileRequestError.FileNull -> UserfacingErrorIdentifier("FR.5")
        is FileRequestError.InvalidResult -> UserfacingErrorIdentifier("FR.6")
        is FileRequestError.NoResult -> UserfacingErrorIdentifier("FR.7")
    }
}

/**
 * Unlike the search and compound mappings, the exception here is not inspected, so every log-file
 * exception yields LFE.1.
 */
public fun LogFilesError.logFilesErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is LogFilesError.ExceptionOccurred -> UserfacingErrorIdentifier("LFE.1")
    }
}

/**
 * Encryption and decryption failures share one branch that returns null. The authentication error
 * embeds its error value through a string template, so if that value's string form is "7", the
 * code becomes "APPBKEY.2.7".
 */
public fun BiometricKeychainAppError.biometricKeychainErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is BiometricKeychainAppError.KeychainLockout -> UserfacingErrorIdentifier("APPBKEY.1")
        is BiometricKeychainAppError.AuthenticationError -> UserfacingErrorIdentifier("APPBKEY.2.${this.errorCode}")
        is BiometricKeychainAppError.BiometryUnavailable -> UserfacingErrorIdentifier("APPBKEY.3")
        is BiometricKeychainAppError.AuthenticationNotEnabled -> UserfacingErrorIdentifier("APPBKEY.4")
        is BiometricKeychainAppError.Canceled -> UserfacingErrorIdentifier("APPBKEY.5")
        is BiometricKeychainAppError.EncryptionError,
        is BiometricKeychainAppError.DecryptionError -> null
    }
}

/**
 * Although the return type is nullable, the only branch returns a code, so this mapping never
 * gives null.
 */
public fun LastMileError.lastMileErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is LastMileError.SharingFailed -> UserfacingErrorIdentifier("LME.1")
    }
}

/**
 * Both load failures return null, so only the missing-provider case produces CAPA.1.
 */
public fun CapabilitiesError.capabilitiesErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is CapabilitiesError.VCFCapabilitiesLoadFailed -> null
        is CapabilitiesError.MBBCapabilitiesLoadFailed -> null
        CapabilitiesError.NoCapabilityProviderRegistered -> UserfacingErrorIdentifier("CAPA.1")
    }
}

/**
 * The result is whatever mapErrorToIdentifier gives for the wrapped mbbError, including null if
 * that converter returns it.
 */
public fun RemoteServicesError.remoteServicesErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is RemoteServicesError.MBB -> this.mbbError.mapToUserfacingErrorIdentifier()
    }
}

/**
 * The single object variant always maps to AIDK.0.
 */
public fun IDKError.idkErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        IDKError.MissingTokenError -> UserfacingErrorIdentifier("AIDK.0")
    }
}

/**
 * Both variants return null, so this family never produces an identifier, and the AppError
 * conversion returns null for it.
 */
public fun MBBReauthenticationError.mbbReauthenticationErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is MBBReauthenticationError.IDKTokenFailed -> null
        is MBBReauthenticationError.MBBReauthenticationFailed -> null
    }
}

/**
 * This uses an expression body and a non-null return type, so every branch must yield a code. The
 * two refresh failures defer to the mapping of their wrapped error.
 */
public fun BLEIdentError.bleIdentErrorIdentifier(): UserfacingErrorIdentifier = when (this) {
    is BLEIdentError.OnlineVehiclePairingError.PublicKeyUploadFailed -> {
        // The wrapped error is nullable. If it is null, or its conversion gives null, the elvis
        // falls back to ABLE.1, which keeps the result non-null.
        this.underlying?.toUserfacingErrorIdentifier() ?: UserfacingErrorIdentifier("ABLE.1")
    }
    is BLEIdentError.OnlineVehiclePairingError.AgreementRefreshFailed -> this.underlying.toUserfacingErrorIdentifier()
    // The agreement refusal is an object inside the pairing group and gets a fixed code.
    BLEIdentError.OnlineVehiclePairingError.AgreementNotGranted -> UserfacingErrorIdentifier("ABLE.2")
    is BLEIdentError.OnlineVehiclePairingError.BLEInformationRefreshFailed -> this.underlying.toUserfacingErrorIdentifier()
    // These last three objects sit outside the online pairing group and each map to a fixed ABLE
    // code.
    BLEIdentError.GenXVehicleMissing -> UserfacingErrorIdentifier("ABLE.3")
    BLEIdentError.PermissionMissing -> UserfacingErrorIdentifier("ABLE.4")
    BLEIdentError.LegalConsentNotGranted -> UserfacingErrorIdentifier("ABLE.5")
}

/**
 * All three nomination failures are matched by type, with no data used.
 */
public fun PrimaryUserNominationError.primaryUserNominationErrorIdentifier(): UserfacingErrorIdentifier {
    return when (this) {
        is PrimaryUserNominationError.SecretStillProcessing -> UserfacingErrorIdentifier("PUN.1")
        is PrimaryUserNominationError.SecretCreatedButNotAssigned -> UserfacingErrorIdentifier("PUN.2")
        is PrimaryUserNominationError.AssignError -> UserfacingErrorIdentifier("PUN.3")
    }
}

/**
 * The GenX wrapper passes its underlyingError to fromGenXError, which alone decides the code or
 * null.
 */
public fun WrappedFWError.wrappedFwErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is WrappedFWError.GenXError -> this.underlyingError.mapToUserfacingErrorIdentifier()
    }
}

/**
 * The return type is nullable, but both object branches return PIN codes.
 */
public fun SPINEditingError.spinEditingErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        SPINEditingError.SecurityPINVersionMissing -> UserfacingErrorIdentifier("PIN.0")
        SPINEditingError.SecurityPINV1NotSupported -> UserfacingErrorIdentifier("PIN.1")
    }
}

/**
 * The single variant always maps to VTS.0.
 */
public fun VTSError.vtsErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is VTSError.RegistrationInformationMissing -> UserfacingErrorIdentifier("VTS.0")
    }
}

/**
 * The only variant returns null, so feature-flag loading failures never get a user-facing code.
 */
public fun CMSError.cmsErrorIdentifier(): UserfacingErrorIdentifier? {
    return when (this) {
        is CMSError.FeatureFlagLoadingFailed -> null
    }
}
