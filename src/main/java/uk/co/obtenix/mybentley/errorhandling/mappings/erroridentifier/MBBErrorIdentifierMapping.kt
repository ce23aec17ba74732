/*
 * Translates MBB library errors into the short dotted identifiers shown to users, such as
 * "MBB.SPIN.4". The entry point on MBBError dispatches by subtype. Simple cases get a fixed code
 * directly, while wrapper cases that hold a feature-specific error call that wrapper's own
 * overload, which then matches the inner error. Every when is used as an expression without an
 * else branch, so a new error subtype or enum value in the library stops compilation until a
 * branch is added here. The result is nullable only because the Auth and RolesAndRights paths can
 * yield null; every other path always produces an identifier.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

import technology.cariad.cat.mbb.carfinder.CarFinderError
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.MBBHttpError
import technology.cariad.cat.mbb.mobilekey.MobileKeyError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashError
import technology.cariad.cat.mbb.remotevehicletracker.RemoteVehicleTrackerError
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsError
import technology.cariad.cat.mbb.rolesandrights.SecurePinError
import technology.cariad.cat.mbb.serviceappointment.ServiceAppointmentError
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingError
import technology.cariad.cat.mbbauth.MBBAuthError
import uk.co.obtenix.mybentley.errorhandling.toUserfacingErrorIdentifier

/**
 * Branches on the runtime subtype. For wrapper subtypes, the smart-cast this selects the more
 * specific overload below rather than recursing into this function. A null result means the error
 * has no identifier, which can happen only through the Auth or RolesAndRights branches.
 */
internal fun MBBError.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier? =
    when (this) {
        is MBBError.Auth -> this.mapToUserfacingErrorIdentifier()
        is MBBError.BatteryProtectionActive -> UserfacingErrorIdentifier("MBB.2")
        is MBBError.Http -> this.mapToUserfacingErrorIdentifier()
        is MBBError.InsufficientPermissions -> UserfacingErrorIdentifier("MBB.4")
        is MBBError.InvalidParameters -> UserfacingErrorIdentifier("MBB.5")
        is MBBError.RemotePendingActionRunning -> UserfacingErrorIdentifier("MBB.7")
        is MBBError.LocalPendingActionRunning -> UserfacingErrorIdentifier("MBB.8")
        is MBBError.PermissionDenied -> UserfacingErrorIdentifier("MBB.11")
        is MBBError.ResourceGone -> UserfacingErrorIdentifier("MBB.13")
        is MBBError.CarFinder -> this.mapToUserfacingErrorIdentifier()
        is MBBError.ServiceAppointment -> this.mapToUserfacingErrorIdentifier()
        is MBBError.MobileKey -> this.mapToUserfacingErrorIdentifier()
        is MBBError.HonkAndFlash -> this.mapToUserfacingErrorIdentifier()
        is MBBError.RemoteVehicleTracker -> this.mapToUserfacingErrorIdentifier()
        is MBBError.SecurePin -> this.mapToUserfacingErrorIdentifier()
        is MBBError.VehicleTracking -> this.mapToUserfacingErrorIdentifier()
        is MBBError.RolesAndRights -> this.mapToUserfacingErrorIdentifier()
        is MBBError.LoadingCancelled -> UserfacingErrorIdentifier("MBB.14")
        is MBBError.MissingOperationListService -> UserfacingErrorIdentifier("MBB.15")
        is MBBError.MissingOperationListOperation -> UserfacingErrorIdentifier("MBB.16")
        is MBBError.MissingSystemOperationListService -> UserfacingErrorIdentifier("MBB.17")
        is MBBError.MissingSystemOperationListOperation -> UserfacingErrorIdentifier("MBB.18")
    }

/**
 * Matches the wrapped auth error, so TokenExpired yields "MBB.Auth.4". A Keychain failure maps to
 * null, so callers of the MBBError entry point also get null for it.
 */
internal fun MBBError.Auth.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier? =
    when (error) {
        is MBBAuthError.Keychain -> null
        is MBBAuthError.NoTokenAvailable -> UserfacingErrorIdentifier("MBB.Auth.1")
        is MBBAuthError.InvalidTokenFormat -> UserfacingErrorIdentifier("MBB.Auth.2")
        is MBBAuthError.TokenExpired -> UserfacingErrorIdentifier("MBB.Auth.4")
        is MBBAuthError.Http -> UserfacingErrorIdentifier("MBB.Auth.5")
    }

/**
 * The result is non-null because both honk-and-flash failures have a code, so nothing here can
 * produce null.
 */
internal fun MBBError.HonkAndFlash.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (error) {
        is RemoteHonkAndFlashError.VehicleOutOfRange -> UserfacingErrorIdentifier("MBB.RHF.1")
        is RemoteHonkAndFlashError.VehiclePositionUnavailable -> UserfacingErrorIdentifier("MBB.RHF.2")
    }

/**
 * A client failure takes its identifier from the inner HTTP error's mapping; only a missing
 * ETag has a fixed code here.
 */
internal fun MBBError.Http.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (val error = this.error) {
        is MBBHttpError.Client -> error.httpError.toUserfacingErrorIdentifier()
        is MBBHttpError.MissingETag -> UserfacingErrorIdentifier("MBB.Http.1")
    }

/**
 * The when covers a single inner case, so every car-finder error maps to "MBB.CF.1".
 */
internal fun MBBError.CarFinder.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (error) {
        is CarFinderError.InvalidCoordinate -> UserfacingErrorIdentifier("MBB.CF.1")
    }

/**
 * Each mobile-key case maps one to one onto an "MBB.MK." code with a fixed number per case, so
 * VTanExpired always gives "MBB.MK.12".
 */
internal fun MBBError.MobileKey.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (error) {
        is MobileKeyError.AcceptedPermissionAlreadyExisting -> UserfacingErrorIdentifier("MBB.MK.1")
        is MobileKeyError.CardletFull -> UserfacingErrorIdentifier("MBB.MK.2")
        is MobileKeyError.DeviceNotReady -> UserfacingErrorIdentifier("MBB.MK.3")
        is MobileKeyError.MkUserNotFound -> UserfacingErrorIdentifier("MBB.MK.4")
        is MobileKeyError.MobileKeyAlreadyExistingOnDevice -> UserfacingErrorIdentifier("MBB.MK.5")
        is MobileKeyError.NoPendingPermissionAvailable -> UserfacingErrorIdentifier("MBB.MK.6")
        is MobileKeyError.NotAllPermissionsRevoked -> UserfacingErrorIdentifier("MBB.MK.7")
        is MobileKeyError.NoUnusedLicenseAvailable -> UserfacingErrorIdentifier("MBB.MK.8")
        is MobileKeyError.NoUnusedPermissionAvailable -> UserfacingErrorIdentifier("MBB.MK.9")
        is MobileKeyError.VTanExpired -> UserfacingErrorIdentifier("MBB.MK.12")
        is MobileKeyError.VTanInvalid -> UserfacingErrorIdentifier("MBB.MK.13")
        is MobileKeyError.VTanCallMissing -> UserfacingErrorIdentifier("MBB.MK.14")
    }

/**
 * This is a single-case mapping, so any remote vehicle tracker error becomes "MBB.RVT.1".
 */
internal fun MBBError.RemoteVehicleTracker.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (error) {
        is RemoteVehicleTrackerError.CallCenterNotFound -> UserfacingErrorIdentifier("MBB.RVT.1")
    }

/**
 * The result is nullable because SystemOperationListNotLoaded carries a nested error and returns
 * whatever that error's own mapping gives, null included. The two invocation URL cases use the
 * "MBB.OL." codes.
 */
internal fun MBBError.RolesAndRights.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier? =
    when (val error = this.error) {
        is RolesAndRightsError.InvocationUrlInvalid -> UserfacingErrorIdentifier("MBB.OL.1")
        is RolesAndRightsError.InvocationUrlMissing -> UserfacingErrorIdentifier("MBB.OL.2")
        is RolesAndRightsError.SystemOperationListNotLoaded -> error.error.mapToUserfacingErrorIdentifier()
    }

/**
 * Maps each secure PIN failure to its own "MBB.SPIN." code, so Locked gives "MBB.SPIN.4".
 */
internal fun MBBError.SecurePin.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (error) {
        is SecurePinError.AlreadySet -> UserfacingErrorIdentifier("MBB.SPIN.1")
        is SecurePinError.V1NoLongerSupported -> UserfacingErrorIdentifier("MBB.SPIN.2")
        is SecurePinError.Encryption -> UserfacingErrorIdentifier("MBB.SPIN.3")
        is SecurePinError.Locked -> UserfacingErrorIdentifier("MBB.SPIN.4")
        is SecurePinError.Required -> UserfacingErrorIdentifier("MBB.SPIN.5")
        is SecurePinError.InvalidSecurePin -> UserfacingErrorIdentifier("MBB.SPIN.6")
        is SecurePinError.UnexpectedSecurePIN -> UserfacingErrorIdentifier("MBB.SPIN.7")
    }

/**
 * Each of the two service-appointment cases has a fixed "MBB.SA." code.
 */
internal fun MBBError.ServiceAppointment.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (error) {
        is ServiceAppointmentError.InvalidServicePartner -> UserfacingErrorIdentifier("MBB.SA.1")
        is ServiceAppointmentError.UnknownVin -> UserfacingErrorIdentifier("MBB.SA.2")
    }

/**
 * Unlike the other overloads, this matches the enum reason of the wrapped error instead of its
 * subtype, so UNKNOWN_VIN gives "MBB.VTS.3". Every enum constant must be listed for the expression
 * to compile.
 */
internal fun MBBError.VehicleTracking.mapToUserfacingErrorIdentifier(): UserfacingErrorIdentifier =
    when (error.errorReason) {
        VehicleTrackingError.Reason.NOT_IN_ATTENDANCE_MODE -> UserfacingErrorIdentifier("MBB.VTS.1")
        VehicleTrackingError.Reason.UNKNOWN_LICENSE -> UserfacingErrorIdentifier("MBB.VTS.2")
        VehicleTrackingError.Reason.UNKNOWN_VIN -> UserfacingErrorIdentifier("MBB.VTS.3")
        VehicleTrackingError.Reason.UNKNOWN_CERTIFICATE -> UserfacingErrorIdentifier("MBB.VTS.4")
        VehicleTrackingError.Reason.UNKNOWN_RESTRAINT -> UserfacingErrorIdentifier("MBB.VTS.5")
        VehicleTrackingError.Reason.UNEXPECTED_ERROR -> UserfacingErrorIdentifier("MBB.VTS.6")
        VehicleTrackingError.Reason.COMMUNICATION_ERROR -> UserfacingErrorIdentifier("MBB.VTS.7")
        VehicleTrackingError.Reason.NOT_IN_ALLOWED_CRANK_INHIBITION_STATE -> UserfacingErrorIdentifier("MBB.VTS.8")
    }
