/*
 * Translates the app's error hierarchy into UserfacingError values, which pair a category (Server,
 * Network, Internal, Specific, Unknown) with an optional string resource or message. mapAppError
 * is the entry point: it dispatches each AppError subtype to a per-domain mapper in this file.
 * Some mappers hand off to converters defined elsewhere, such as mapMbbError, mapHttpError,
 * toUserfacingError and mapIdentityKitError. Every mapper is a when expression without an else
 * branch, so adding a subtype to any of these sealed types stops compilation until a mapping is
 * added. A null result means the error yields no UserfacingError.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.userfacing

import android.webkit.WebResourceError
import android.webkit.WebViewClient
import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicletracking.VehicleTrackingError
import technology.cariad.cat.utility.error.underlyingSDKError
import uk.co.obtenix.mybentley.R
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
import uk.co.obtenix.mybentley.errorhandling.toUserfacingError

/**
 * Returns null only when the chosen sub-mapper returns null, for example capability load failures
 * or MBB re-authentication failures. Subtypes are tested in the order written, so a subtype must
 * appear before any supertype that would otherwise match it first.
 */
fun AppError.mapAppError(): UserfacingError? {
    return when (this) {
        // Matched by equality rather than `is`, so UnknownServerError is a singleton object; a new
        // Server instance is still built on every call.
        UnknownServerError -> UserfacingError.Server()
        is UnknownAppError -> UserfacingError.Unknown
        is AddVehicleError -> mapAddVehicleError()
        is SearchPOIError -> mapSearchPOIError()
        is LoginError -> mapLoginError()
        is TimerError -> mapTimerError()
        is AlertsError -> mapAlertsError()
        is RHFError -> mapRHFError()
        is AddressResolutionError -> mapAddressResolutionError()
        is BiometricKeychainAppError -> mapBiometricKeychainError()
        is FileRequestError -> mapFileRequestError()
        is LogFilesError -> mapLogFilesError()
        is LastMileError -> mapLastMileError()
        is CapabilitiesError -> mapCapabilitiesError()
        is RemoteServicesError -> mapRemoteServicesError()
        is CompoundRefreshableError.ExceptionOccurred -> mapCompoundRefreshableError()
        is NavigationError -> mapNavigationError()
        is VTSError -> mapVTSError()
        is SPINEditingError -> mapSPINEditingError()
        is WebformError -> mapWebformError()
        is NoSuchActivityError -> UserfacingError.Specific(stringResource = R.string.error_no_such_activity)
        is IDKError -> mapIDKError()
        is BLEIdentError -> mapBLEIdentError()
        is PrimaryUserNominationError -> mapPrimaryUserNominationError()
        is WrappedFWError -> mapWrappedFWError()
        is MBBReauthenticationError -> mapMBBReauthenticationError()
        is CMSError -> mapCMSError()
    }
}

/**
 * Missing registration information is treated as an app-side fault, not a server one.
 */
fun VTSError.mapVTSError(): UserfacingError =
    when (this) {
        is VTSError.RegistrationInformationMissing -> UserfacingError.Internal()
    }

/**
 * Connection errors carry the WebView's own WebResourceError, so their category depends on its
 * error code. Request creation failures are Internal, while authentication and HTTP failures are
 * Server.
 */
fun WebformError.mapWebformError(): UserfacingError =
    when (this) {
        is WebformError.ReloginRequired -> UserfacingError.Specific(stringResource = R.string.error_relogin_required)
        is WebformError.AuthenticationFailed -> UserfacingError.Server()
        is WebformError.Connection -> webResourceError.mapWebResourceError()
        is WebformError.RequestCreationFailed -> UserfacingError.Internal()
        is WebformError.HTTP -> UserfacingError.Server()
    }

/**
 * Dispatches on the integer errorCode constant. For example, ERROR_TIMEOUT becomes Network with
 * error_timeout, and ERROR_HOST_LOOKUP becomes plain Network. Codes not listed fall through to the
 * else branch.
 */
fun WebResourceError.mapWebResourceError(): UserfacingError =
    when (errorCode) {
        // Auth, file, redirect, rate-limit and unsafe-resource failures are all presented as
        // server-side problems.
        WebViewClient.ERROR_AUTHENTICATION -> UserfacingError.Server()
        WebViewClient.ERROR_BAD_URL -> UserfacingError.Internal()
        WebViewClient.ERROR_CONNECT -> UserfacingError.Network()
        WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> UserfacingError.Server(stringResource = R.string.error_ssl_handshake_failed)
        WebViewClient.ERROR_FILE -> UserfacingError.Server()
        WebViewClient.ERROR_FILE_NOT_FOUND -> UserfacingError.Server()
        WebViewClient.ERROR_HOST_LOOKUP -> UserfacingError.Network()
        // ERROR_IO is the one Network case that forwards the WebView's description text instead of
        // a string resource.
        WebViewClient.ERROR_IO -> UserfacingError.Network(description.toString())
        WebViewClient.ERROR_PROXY_AUTHENTICATION -> UserfacingError.Network()
        WebViewClient.ERROR_REDIRECT_LOOP -> UserfacingError.Server()
        WebViewClient.ERROR_TIMEOUT -> UserfacingError.Network(stringResource = R.string.error_timeout)
        WebViewClient.ERROR_TOO_MANY_REQUESTS -> UserfacingError.Server()
        // ERROR_UNKNOWN produces the same result as the else branch below: the description becomes
        // the message of a Specific error.
        WebViewClient.ERROR_UNKNOWN -> UserfacingError.Specific(description.toString())
        WebViewClient.ERROR_UNSAFE_RESOURCE -> UserfacingError.Server()
        WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> UserfacingError.Internal()
        WebViewClient.ERROR_UNSUPPORTED_SCHEME -> UserfacingError.Internal()
        else -> {
            // Any unrecognised code keeps the WebView's description rather than a generic string,
            // so the user still sees some detail.
            UserfacingError.Specific(description.toString())
        }
    }


/**
 * The only CMS failure, feature flags not loading, is surfaced as Internal.
 */
fun CMSError.mapCMSError() =
    when (this) {
        is CMSError.FeatureFlagLoadingFailed -> UserfacingError.Internal()
    }

/**
 * Only EncryptionError looks at its cause, through the keychain error mapping. The other failures map to
 * fixed values.
 */
fun BiometricKeychainAppError.mapBiometricKeychainError() =
    when (this) {
        // Lockout gets a dedicated message, while cancel, unavailable biometry and disabled
        // authentication map to a generic Internal error.
        BiometricKeychainAppError.KeychainLockout -> UserfacingError.Specific(stringResource = R.string.error_keychain_lockout)
        is BiometricKeychainAppError.AuthenticationError -> UserfacingError.Internal(stringResource = R.string.error_biometric_authentication)
        BiometricKeychainAppError.AuthenticationNotEnabled -> UserfacingError.Internal()
        BiometricKeychainAppError.BiometryUnavailable -> UserfacingError.Internal()
        BiometricKeychainAppError.Canceled -> UserfacingError.Internal()
        is BiometricKeychainAppError.EncryptionError -> keychainError.mapToUserfacingError()
        is BiometricKeychainAppError.DecryptionError -> UserfacingError.Internal()
    }

/**
 * Failures to load MBB or VCF capabilities produce null, so the inferred return type is
 * UserfacingError?. Only a missing provider registration yields an error.
 */
fun CapabilitiesError.mapCapabilitiesError() =
    when (this) {
        is CapabilitiesError.MBBCapabilitiesLoadFailed -> null
        is CapabilitiesError.VCFCapabilitiesLoadFailed -> null
        CapabilitiesError.NoCapabilityProviderRegistered -> UserfacingError.Internal()
    }

/**
 * A single subtype, so every CompoundRefreshableError becomes Internal.
 */
fun CompoundRefreshableError.mapCompoundRefreshableError() =
    when (this) {
        is CompoundRefreshableError.ExceptionOccurred -> UserfacingError.Internal()
    }

/**
 * Sharing failures are always Internal.
 */
fun LastMileError.mapLastMileError() =
    when (this) {
        is LastMileError.SharingFailed -> UserfacingError.Internal()
    }

/**
 * A missing token asks the user to log in again. It reuses the same string as
 * WebformError.ReloginRequired.
 */
fun IDKError.mapIDKError() =
    when (this) {
        IDKError.MissingTokenError -> UserfacingError.Specific(stringResource = R.string.error_relogin_required)
    }

/**
 * Every log-file exception maps to Internal.
 */
fun LogFilesError.mapLogFilesError() =
    when (this) {
        is LogFilesError.ExceptionOccurred -> UserfacingError.Internal()
    }

/**
 * Each missing navigation app has its own Specific message, so the user can tell which app to
 * install.
 */
fun NavigationError.mapNavigationError() =
    when (this) {
        NavigationError.AmapNotInstalled -> UserfacingError.Specific(stringResource = R.string.error_amap_not_installed)
        NavigationError.GoogleMapsNotInstalled -> UserfacingError.Specific(stringResource = R.string.error_google_maps_not_installed)
    }

/**
 * The three online-pairing failures wrap an inner error and delegate to its own mapping.
 */
fun BLEIdentError.mapBLEIdentError() =
    when (this) {
        is BLEIdentError.OnlineVehiclePairingError.BLEInformationRefreshFailed -> underlying.mapToUserfacingError()
        is BLEIdentError.OnlineVehiclePairingError.PublicKeyUploadFailed -> underlying?.mapToUserfacingError()
        is BLEIdentError.OnlineVehiclePairingError.AgreementRefreshFailed -> underlying.mapToUserfacingError()
        // Missing agreement, permission or legal consent are all Internal; only a missing GenX
        // vehicle gets a dedicated message.
        BLEIdentError.OnlineVehiclePairingError.AgreementNotGranted -> UserfacingError.Internal()
        BLEIdentError.PermissionMissing -> UserfacingError.Internal()
        BLEIdentError.GenXVehicleMissing -> UserfacingError.Specific(stringResource = R.string.error_genx_vehicle_missing)
        BLEIdentError.LegalConsentNotGranted -> UserfacingError.Internal()
    }

/**
 * All nomination failures collapse to the same Internal error.
 */
fun PrimaryUserNominationError.mapPrimaryUserNominationError() =
    when (this) {
        is PrimaryUserNominationError.SecretStillProcessing -> UserfacingError.Internal()
        is PrimaryUserNominationError.SecretCreatedButNotAssigned -> UserfacingError.Internal()
        is PrimaryUserNominationError.AssignError -> UserfacingError.Internal()
    }

/**
 * GenX errors map to the Unknown singleton, not Internal.
 */
fun WrappedFWError.mapWrappedFWError() =
    when (this) {
        is WrappedFWError.GenXError -> UserfacingError.Unknown
    }

/**
 * Both re-authentication failures deliberately produce null.
 */
fun MBBReauthenticationError.mapMBBReauthenticationError() =
    when (this) {
        is MBBReauthenticationError.IDKTokenFailed -> null
        is MBBReauthenticationError.MBBReauthenticationFailed -> null
    }

/**
 * A failed timer request delegates to mapMbbError on the wrapped MBB error. Expired timers get a
 * fixed message.
 */
fun TimerError.mapTimerError() =
    when (this) {
        is TimerError.RequestFailed -> mbbError.mapToUserfacingError()
        TimerError.TimersExpired -> UserfacingError.Specific(stringResource = R.string.error_timers_expired)
    }

/**
 * MBB is the only subtype, so the result is whatever the MBB error mapping returns.
 */
fun RemoteServicesError.mapRemoteServicesError() =
    when (this) {
        is RemoteServicesError.MBB -> mbbError.mapToUserfacingError()
    }

/**
 * The same pattern as the timer mapper: a wrapped MBB failure is delegated, and an unknown user
 * location has its own message.
 */
fun RHFError.mapRHFError() =
    when (this) {
        is RHFError.RequestFailed -> mbbError.mapToUserfacingError()
        RHFError.UnknownUserLocationError -> UserfacingError.Specific(stringResource = R.string.error_unknown_user_location)
    }

/**
 * HTTP failures delegate to the HttpError mapping. Local write, permission, null-file and general failures
 * are Internal. Both NoResult and InvalidResult become Server with error_no_result.
 */
fun FileRequestError.mapFileRequestError() =
    when (this) {
        is FileRequestError.Http -> httpError.mapToUserfacingError()

        is FileRequestError.General -> UserfacingError.Internal()
        is FileRequestError.FileWrite -> UserfacingError.Internal()
        is FileRequestError.FilePermission -> UserfacingError.Internal()

        is FileRequestError.FileNull -> UserfacingError.Internal()
        is FileRequestError.NoResult -> UserfacingError.Server(R.string.error_no_result)
        is FileRequestError.InvalidResult -> UserfacingError.Server(R.string.error_no_result)
    }

/**
 * The limit-exceeded cases pass the count alongside the string resource, so the message can
 * include the limit. RequestError converts underlyingSDKError and returns null when there is none.
 */
fun AlertsError.mapAlertsError() =
    when (this) {
        is AlertsError.MaximumProfileCountExceeded ->
            UserfacingError.Specific(stringResource = R.string.error_maximum_profile_count_exceeded, count)

        is AlertsError.MaximumActiveProfileCountExceeded ->
            UserfacingError.Specific(stringResource = R.string.error_maximum_active_profile_count_exceeded, count)

        is AlertsError.RequestError -> underlyingSDKError?.toUserfacingError()
    }

/**
 * Vehicle-list failures go through mapBentleyError, while user-info and web-auth URL failures
 * share the IdentityKit error mapping. A timed-out MBB user load reuses the generic error_timeout string.
 */
fun LoginError.mapLoginError(): UserfacingError? =
    when (this) {
        LoginError.UserAccountIsNotCreated -> UserfacingError.Internal()
        is LoginError.LoadVehicleListFailed -> error.mapBentleyError()
        is LoginError.LoadUserInformationFailed -> error.mapToUserfacingError()
        is LoginError.LoadLoginWebAuthURLFailed -> error.mapToUserfacingError()
        LoginError.LoadMbbUserFailed.Timeout -> UserfacingError.Specific(stringResource = R.string.error_timeout)
    }

/**
 * Both cases are input problems the user can correct, so each has its own Specific message and the
 * result is never null.
 */
fun AddVehicleError.mapAddVehicleError(): UserfacingError =
    when (this) {
        AddVehicleError.InvalidVin -> UserfacingError.Specific(stringResource = R.string.error_invalid_vin)
        AddVehicleError.NoDealerSelected -> UserfacingError.Specific(stringResource = R.string.error_no_dealer_selected)
    }

/**
 * A caught throwable is passed to the throwable mapping, whose result is passed on unchanged.
 * Technical failures are always Internal.
 */
fun SearchPOIError.mapSearchPOIError(): UserfacingError? =
    when (this) {
        is SearchPOIError.ExceptionOccured -> throwable.mapToUserfacingError()
        is SearchPOIError.Technical -> UserfacingError.Internal()
    }

/**
 * A lookup that returns no address is a Server "no result". An empty coordinate is Internal.
 */
fun AddressResolutionError.mapAddressResolutionError(): UserfacingError =
    when (this) {
        AddressResolutionError.ResolvedAddressMissing -> UserfacingError.Server(stringResource = R.string.error_no_result)
        AddressResolutionError.EmptyCoordinate -> UserfacingError.Internal()
    }

/**
 * A missing PIN version and an unsupported V1 PIN are both Internal.
 */
fun SPINEditingError.mapSPINEditingError() =
    when (this) {
        SPINEditingError.SecurityPINVersionMissing -> UserfacingError.Internal()
        SPINEditingError.SecurityPINV1NotSupported -> UserfacingError.Internal()
    }

/**
 * HTTP errors are converted through their underlying SDK error; when none exists the safe call
 * yields null. Vehicle-tracking errors go to the mapper below, and a missing microservice base URL
 * is Internal.
 */
fun BentleyError.mapBentleyError(): UserfacingError? =
    when (this) {
        is BentleyError.Http -> underlyingSDKError?.toUserfacingError()
        is BentleyError.VehicleTracking -> mapVehicleTrackingError()
        is BentleyError.MicroServiceBaseURLMissing -> UserfacingError.Internal()
    }

/**
 * Dispatches on the wrapped vehicle-tracking error, not on the receiver itself. The category is
 * chosen per case, independently of the string. For example, an invalid phone format or activation
 * code stays Internal but carries its own string, while a code requested too soon or a required
 * new code is Specific. All agreement lookups, invalid data, undefined state and file errors are
 * plain Internal.
 */
fun BentleyError.VehicleTracking.mapVehicleTrackingError(): UserfacingError =
    when (error) {
        is VehicleTrackingError.AgreementNotFound -> UserfacingError.Internal()
        is VehicleTrackingError.AgreementLanguageNotFound -> UserfacingError.Internal()
        is VehicleTrackingError.AgreementTypeNotFound -> UserfacingError.Internal()
        is VehicleTrackingError.AgreementUserNotFound -> UserfacingError.Internal()
        is VehicleTrackingError.AgreementVehicleNotFound -> UserfacingError.Internal()
        is VehicleTrackingError.AgreementVehicleNotBelongToUser -> UserfacingError.Internal()
        is VehicleTrackingError.RegistrationInvalidPhoneNumberFormat -> UserfacingError.Internal(stringResource = R.string.error_invalid_phone_number_format)
        is VehicleTrackingError.RegistrationTimeTooShortBetweenTwoCodeGenerations -> UserfacingError.Specific(stringResource = R.string.error_activation_code_requested_too_soon)
        is VehicleTrackingError.RegistrationInvalidActivationCode -> UserfacingError.Internal(stringResource = R.string.error_invalid_activation_code)
        is VehicleTrackingError.RegistrationNewActivationCodeRequestNeeded -> UserfacingError.Specific(stringResource = R.string.error_new_activation_code_required)
        is VehicleTrackingError.InvalidData -> UserfacingError.Internal()
        is VehicleTrackingError.StateNotDefined -> UserfacingError.Internal()
        is VehicleTrackingError.File -> UserfacingError.Internal()
    }
