/*
 * Converts the app's error values into TechnicalError values, with mapAppError as the single entry
 * point that sends each error family to its own mapper. Every mapper is a when expression with no
 * else branch, so the compiler requires every case of its subject type to be handled. Each case
 * ends in one of three shapes: Specific with a fixed or interpolated message, Wrapped pairing a
 * label with the underlying cause, or Unknown carrying the original error. Some cases instead
 * forward a nested MBB or HTTP error to its own toTechnicalError, and only
 * MBBReauthenticationError produces null.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.technical

import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.underlyingContextualizedError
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
import uk.co.obtenix.mybentley.errorhandling.toTechnicalError

/**
 * There is a single case, and its message appends the text from getUnderlyingContextualizedError,
 * so the framework cause stays visible.
 */
fun mapWrappedFWError(error: WrappedFWError): TechnicalError = when (error) {
    is WrappedFWError.GenXError -> TechnicalError.Specific("WrappedFWError, GenXError ${error.underlyingContextualizedError}")
}

/**
 * Both cases return null, so reauthentication failures never produce a technical error, and
 * mapAppError passes that null straight on to its caller.
 */
fun mapMBBReauthenticationError(error: MBBReauthenticationError): TechnicalError? = when (error) {
    is MBBReauthenticationError.IDKTokenFailed -> null
    is MBBReauthenticationError.MBBReauthenticationFailed -> null
}

/**
 * Both SPIN cases become fixed Specific messages and carry no detail from the error itself.
 */
fun mapSPINEditingError(error: SPINEditingError): TechnicalError = when (error) {
    is SPINEditingError.SecurityPINVersionMissing -> TechnicalError.Specific("User tried to change SPIN while it is not set, this should never happen!")
    is SPINEditingError.SecurityPINV1NotSupported -> TechnicalError.Specific("User tried to change not longer supported SPIN V1!")
}

/**
 * Bare names match object cases by equality, while the is branches match classes with data. Only
 * AuthenticationError and EncryptionError add their detail to the message; every other case is
 * fixed text.
 */
fun mapBiometricKeychainAppError(error: BiometricKeychainAppError): TechnicalError = when (error) {
    is BiometricKeychainAppError.AuthenticationError -> TechnicalError.Specific("Biometric authentication error ${error.errorCode}")
    BiometricKeychainAppError.KeychainLockout -> TechnicalError.Specific("Biometric keychain lockout")
    BiometricKeychainAppError.AuthenticationNotEnabled -> TechnicalError.Specific("Biometric authentication not enabled")
    BiometricKeychainAppError.BiometryUnavailable -> TechnicalError.Specific("Biometry unavailable")
    BiometricKeychainAppError.Canceled -> TechnicalError.Specific("Biometry user input canceled")
    is BiometricKeychainAppError.EncryptionError -> TechnicalError.Specific("Biometry encryption failed ${error.keychainError}")
    is BiometricKeychainAppError.DecryptionError -> TechnicalError.Specific("Biometry decryption failed")
}

/**
 * Most cases append the underlying contextualized error, but Connection takes its text from
 * webResourceError.description instead.
 */
fun mapWebformError(error: WebformError): TechnicalError = when (error) {
    is WebformError.AuthenticationFailed -> TechnicalError.Specific("Webform Error, authentication failed ${error.underlyingContextualizedError}")
    is WebformError.Connection -> TechnicalError.Specific("Webform Error, Connection ${error.webResourceError.description}")
    is WebformError.HTTP -> TechnicalError.Specific("Webform Error, HTTP ${error.underlyingContextualizedError}")
    is WebformError.ReloginRequired -> TechnicalError.Specific("Webform Error, Relogin required ${error.underlyingContextualizedError}")
    is WebformError.RequestCreationFailed -> TechnicalError.Specific("Webform Error, RequestCreationFailed ${error.underlyingContextualizedError}")
}

fun mapIDKError(error: IDKError): TechnicalError = when (error) {
    // The single case is an object, and its message still appends whatever underlying context it
    // carries.
    IDKError.MissingTokenError -> TechnicalError.Specific("IDKError, MissingTokenError ${error.underlyingContextualizedError}")
}

/**
 * Pairing failures that have an upstream cause become Wrapped, pairing a short label with that
 * cause. Each passes its underlying BLEIdent error through a cast to SDKError, which picks the
 * constructor that maps it. The remaining cases carry nothing and become
 * fixed Specific text.
 */
fun mapBLEIdentError(error: BLEIdentError): TechnicalError = when (error) {
    is BLEIdentError.OnlineVehiclePairingError.PublicKeyUploadFailed -> TechnicalError.Wrapped("PublicKeyUploadFailed", error.underlying as SDKError?)
    is BLEIdentError.OnlineVehiclePairingError.AgreementRefreshFailed -> TechnicalError.Wrapped("AgreementRefreshFailed", error.underlying as SDKError)
    BLEIdentError.OnlineVehiclePairingError.AgreementNotGranted -> TechnicalError.Specific("BLE Identification agreement not granted")
    is BLEIdentError.OnlineVehiclePairingError.BLEInformationRefreshFailed -> TechnicalError.Wrapped("BLEInformationRefreshFailed", error.underlying as SDKError)
    BLEIdentError.GenXVehicleMissing -> TechnicalError.Specific("BLE IdentError: A compatabile GEN-X vehicle is missing on the account")
    BLEIdentError.PermissionMissing -> TechnicalError.Specific("BLE IdentError: The necessary permissions are nor granted")
    BLEIdentError.LegalConsentNotGranted -> TechnicalError.Specific("BLE IdentError: BLE Service not initialised yet due to missing legal consent")
}

/**
 * RequestFailed forwards its mbbError to toTechnicalError, so failed timer requests are described
 * the same way as MBB failures in mapRHFError and mapRemoteServicesError.
 */
fun mapTimerError(error: TimerError): TechnicalError = when (error) {
    is TimerError.RequestFailed -> error.mbbError.toTechnicalError()
    TimerError.TimersExpired -> TechnicalError.Specific("RAH timer expired")
}

/**
 * Both cases become fixed Specific messages; only the empty-coordinate case names its cause.
 */
fun mapAddressResolutionError(error: AddressResolutionError): TechnicalError = when (error) {
    AddressResolutionError.EmptyCoordinate -> TechnicalError.Specific("Address resolution error empty coordinate")
    AddressResolutionError.ResolvedAddressMissing -> TechnicalError.Specific("Address resolution error")
}

/**
 * There is no when here, so the result is always Specific. Its text comes from the wrapped
 * exception's message; if that message is null, the string template writes the word null.
 */
fun mapNoSuchActivityError(error: NoSuchActivityError): TechnicalError {
    return TechnicalError.Specific("No Application found for this action: ${error.exception.message}")
}

/**
 * The three load failures hand their nested error to its own toTechnicalError, so the message
 * comes from that error. The account-not-created case is fixed text.
 */
fun mapLoginError(error: LoginError): TechnicalError = when (error) {
    LoginError.UserAccountIsNotCreated -> TechnicalError.Specific("User Account is not created before logging in. This is an internal app error")
    is LoginError.LoadVehicleListFailed -> error.error.toTechnicalError()
    is LoginError.LoadUserInformationFailed -> error.error.toTechnicalError()
    is LoginError.LoadLoginWebAuthURLFailed -> error.error.toTechnicalError()
    // The timeout message adds the result of error.describe() to the fixed prefix.
    LoginError.LoadMbbUserFailed.Timeout -> TechnicalError.Specific("IDK Login Timeout ${error.describe()}")
}

/**
 * Both cases become fixed Specific messages with no data taken from the error.
 */
fun mapAddVehicleError(error: AddVehicleError): TechnicalError = when (error) {
    AddVehicleError.InvalidVin -> TechnicalError.Specific("Invalid VIN")
    AddVehicleError.NoDealerSelected -> TechnicalError.Specific("No dealer selected")
}

/**
 * All three cases explain why no vehicle code is available. Only AssignError adds its
 * message.
 */
fun mapPrimaryUserNominationError(error: PrimaryUserNominationError): TechnicalError = when (error) {
    is PrimaryUserNominationError.SecretStillProcessing -> TechnicalError.Specific("PrimaryUserNominationError: The secret assignment is in progress, no vehicle code available.")
    is PrimaryUserNominationError.SecretCreatedButNotAssigned -> TechnicalError.Specific("PrimaryUserNominationError: The secret has been created but not assigned, no vehicle code available.")
    is PrimaryUserNominationError.AssignError -> TechnicalError.Specific("PrimaryUserNominationError: An error occurred during assign, no vehicle code available: ${error.message}")
}

/**
 * RequestFailed forwards its mbbError to toTechnicalError, and the unknown-location case is fixed
 * text.
 */
fun mapRHFError(error: RHFError): TechnicalError = when (error) {
    is RHFError.RequestFailed -> error.mbbError.toTechnicalError()
    RHFError.UnknownUserLocationError -> TechnicalError.Specific("Unknown user location")
}

/**
 * Branches are checked from top to bottom, so an error that belongs to more than one listed type
 * goes to the first one that matches. UnknownAppError, UnknownServerError and LogFilesError become
 * Unknown here directly and keep the original error. Every other family goes to its own mapper.
 * The return type is nullable only because the MBBReauthenticationError branch can yield null.
 */
fun mapAppError(error: AppError): TechnicalError? {
    return when (error) {
        is UnknownAppError -> TechnicalError.Unknown(error)
        is UnknownServerError -> TechnicalError.Unknown(error)
        is LogFilesError -> TechnicalError.Unknown(error)
        is FileRequestError -> mapFileRequestError(error)

        is BiometricKeychainAppError -> mapBiometricKeychainAppError(error)

        is LastMileError -> mapLastMileError(error)
        is SearchPOIError -> mapSearchPOIError(error)
        is AddressResolutionError -> mapAddressResolutionError(error)
        is AddVehicleError -> mapAddVehicleError(error)

        is LoginError -> mapLoginError(error)

        is TimerError -> mapTimerError(error)

        is AlertsError -> mapAlertsError(error)

        is RHFError -> mapRHFError(error)
        is CapabilitiesError -> mapCapabilitiesError(error)

        is RemoteServicesError -> mapRemoteServicesError(error)

        is CompoundRefreshableError -> mapCompoundRefreshableError(error)

        is NavigationError -> mapNavigationError(error)
        is VTSError -> mapVTSError(error)
        is SPINEditingError -> mapSPINEditingError(error)

        is WebformError -> mapWebformError(error)

        is NoSuchActivityError -> mapNoSuchActivityError(error)
        is IDKError -> mapIDKError(error)
        is BLEIdentError -> mapBLEIdentError(error)
        is PrimaryUserNominationError -> mapPrimaryUserNominationError(error)

        is WrappedFWError -> mapWrappedFWError(error)
        is MBBReauthenticationError -> mapMBBReauthenticationError(error)
        is CMSError -> mapCMSError(error)
    }
}

/**
 * The two limit cases put the offending count into the message; for example, an activeProfileCount
 * of 5 gives text ending in 5. RequestError becomes Unknown and keeps the original error.
 */
fun mapAlertsError(error: AlertsError): TechnicalError = when (error) {
    is AlertsError.MaximumActiveProfileCountExceeded -> TechnicalError.Specific("Maximum active profile count exceeded ${error.count}")
    is AlertsError.MaximumProfileCountExceeded -> TechnicalError.Specific("Maximum profile count exceeded ${error.count}")
    is AlertsError.RequestError -> TechnicalError.Unknown(error)
}

/**
 * The single case puts the error's reason into the message.
 */
fun mapCMSError(error: CMSError): TechnicalError = when (error) {
    is CMSError.FeatureFlagLoadingFailed -> TechnicalError.Specific("FeatureFlagLoadingFailed: ${error.reason}")
}

/**
 * All three cases are fixed text, so the two load failures carry no detail about their cause.
 */
fun mapCapabilitiesError(error: CapabilitiesError): TechnicalError =
    when (error) {
        is CapabilitiesError.MBBCapabilitiesLoadFailed -> TechnicalError.Specific("MBB Capabilities load failed")
        is CapabilitiesError.VCFCapabilitiesLoadFailed -> TechnicalError.Specific("VCF Capabilities load failed")
        CapabilitiesError.NoCapabilityProviderRegistered -> TechnicalError.Specific("No Capability Provider Registered")
    }

/**
 * The exception is placed in the template, so the message shows that exception's toString output.
 */
fun mapCompoundRefreshableError(error: CompoundRefreshableError): TechnicalError =
    when (error) {
        is CompoundRefreshableError.ExceptionOccurred -> TechnicalError.Specific("CompoundRefreshableError: ${error.exception}")
    }

/**
 * Http forwards its httpError to toTechnicalError. The three file cases use the error's message,
 * while InvalidResult and NoResult use asUnderlyingContext. General becomes Unknown and keeps the
 * original error.
 */
fun mapFileRequestError(error: FileRequestError): TechnicalError =
    when (error) {
        is FileRequestError.Http -> error.httpError.toTechnicalError()
        is FileRequestError.FileWrite -> TechnicalError.Specific("FileWrite error: ${error.message}")
        is FileRequestError.FilePermission -> TechnicalError.Specific("FilePermission error: ${error.message}")
        is FileRequestError.FileNull -> TechnicalError.Specific("FileNull error: ${error.message}")
        is FileRequestError.InvalidResult -> TechnicalError.Specific("InvalidResult error: ${error.asUnderlyingContext()}")
        is FileRequestError.NoResult -> TechnicalError.Specific("NoResult error: ${error.asUnderlyingContext()}")
        is FileRequestError.General -> TechnicalError.Unknown(error)
    }

/**
 * The single sharing failure becomes fixed text.
 */
fun mapLastMileError(error: LastMileError): TechnicalError =
    when (error) {
        is LastMileError.SharingFailed -> TechnicalError.Specific("Last mile geo sharing failed")
    }

/**
 * Both cases are objects matched by equality, and each names the maps app that is missing from the
 * device.
 */
fun mapNavigationError(error: NavigationError): TechnicalError =
    when (error) {
        NavigationError.GoogleMapsNotInstalled -> TechnicalError.Specific("Google Maps is not installed on the device")
        NavigationError.AmapNotInstalled -> TechnicalError.Specific("Amap is not installed on the device")
    }

/**
 * The only case forwards its mbbError to toTechnicalError.
 */
fun mapRemoteServicesError(error: RemoteServicesError): TechnicalError =
    when (error) {
        is RemoteServicesError.MBB -> error.mbbError.toTechnicalError()
    }

/**
 * Technical uses its debugDescription as the whole message, unchanged, while ExceptionOccured
 * becomes Unknown and keeps the original error.
 */
fun mapSearchPOIError(error: SearchPOIError): TechnicalError =
    when (error) {
        is SearchPOIError.Technical -> TechnicalError.Specific(error.debugDescription)
        is SearchPOIError.ExceptionOccured -> TechnicalError.Unknown(error)
    }

/**
 * The single case becomes a fixed Specific message about incomplete registration fields.
 */
fun mapVTSError(error: VTSError): TechnicalError =
    when (error) {
        is VTSError.RegistrationInformationMissing -> TechnicalError.Specific("VTS Registration was not complete, due to missing registration fields!")
    }
