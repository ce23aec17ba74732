/*
 * Maps MBB library errors into TechnicalError. Only the HTTP client failure gets a labelled
 * Wrapped description; every other case becomes TechnicalError.Unknown carrying the original
 * error.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.technical

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.MBBHttpError

/**
 * The when switches on the nested mbbHttpError. Both branches hand that inner error, not the outer
 * MBBError.Http, to the TechnicalError.
 */
internal fun MBBError.Http.mbbHttpErrorToTechnicalError(): TechnicalError =
    when (this.error) {
        is MBBHttpError.Client ->
            TechnicalError.Wrapped(
                technicalDescription = "MBB HTTPClient",
                underlyingError = error,
            )
        is MBBHttpError.MissingETag -> TechnicalError.Unknown(this.error)
    }

/**
 * Both groups below yield Unknown(this), whose description is the error's toString unless the
 * error is an AppError. The when has no else, so each new MBBError subtype must be listed in one
 * of the groups.
 */
internal fun MBBError.mbbErrorToTechnicalError(): TechnicalError =
    when (this) {
        is MBBError.Http -> this.mbbHttpErrorToTechnicalError()
        is MBBError.Auth,
        is MBBError.BatteryProtectionActive,
        is MBBError.InsufficientPermissions,
        is MBBError.InvalidParameters,
        is MBBError.LocalPendingActionRunning,
        is MBBError.RemotePendingActionRunning,
        is MBBError.PermissionDenied,
        is MBBError.ResourceGone,
        is MBBError.CarFinder,
        is MBBError.ServiceAppointment,
        is MBBError.MobileKey,
        is MBBError.HonkAndFlash,
        is MBBError.RemoteVehicleTracker,
        is MBBError.SecurePin,
        is MBBError.VehicleTracking,
        -> TechnicalError.Unknown(this)

        is MBBError.LoadingCancelled,
        is MBBError.RolesAndRights,
        is MBBError.MissingOperationListService,
        is MBBError.MissingOperationListOperation,
        is MBBError.MissingSystemOperationListService,
        is MBBError.MissingSystemOperationListOperation,
        ->
            TechnicalError.Unknown(this)
    }
