/*
 * Maps MBBError onto UserfacingError. The top-level function handles simple cases directly. It
 * hands wrapped errors (auth, car finder, honk and flash, vehicle tracker, secure PIN, vehicle
 * tracking, roles and rights) to per-type overloads that switch on the wrapped value. Only the
 * top-level mapping can return null; the per-type overloads always return a value.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.userfacing

import technology.cariad.cat.mbb.carfinder.CarFinderError
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashError
import technology.cariad.cat.mbb.remotevehicletracker.RemoteVehicleTrackerError
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsError
import technology.cariad.cat.mbb.rolesandrights.SecurePinError
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingError
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.utility.error.underlyingSDKError

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.errorhandling.toUserfacingError

/**
 * Null can come only from the HTTP branch. ResourceGone, LoadingCancelled, ServiceAppointment and
 * MobileKey fall back to Unknown.
 */
fun MBBError.mapToUserfacingError(): UserfacingError? {
    return when (this) {
        is MBBError.Auth -> {
            // The smart cast to MBBError.Auth makes this call pick the more specific Auth overload
            // below rather than recurse. The other wrapped cases work the same way.
            this.mapToUserfacingError()
        }
        is MBBError.BatteryProtectionActive -> {
            UserfacingError.Specific(R.string.error_battery_protection_active)
        }
        is MBBError.Http -> {
            // The safe call turns a missing underlying SDK error into null instead of throwing.
            this.underlyingSDKError?.toUserfacingError()
        }
        is MBBError.InsufficientPermissions -> {
            UserfacingError.Specific(R.string.error_insufficient_permissions)
        }
        is MBBError.InvalidParameters -> {
            UserfacingError.Internal()
        }
        is MBBError.RemotePendingActionRunning -> {
            // Remote and local pending actions share one message.
            UserfacingError.Specific(R.string.error_pending_action_running)
        }
        is MBBError.LocalPendingActionRunning -> {
            UserfacingError.Specific(R.string.error_pending_action_running)
        }
        is MBBError.PermissionDenied -> {
            UserfacingError.Specific(R.string.error_permission_denied)
        }
        is MBBError.ResourceGone -> {
            UserfacingError.Unknown
        }
        is MBBError.CarFinder -> {
            this.mapToUserfacingError()
        }
        is MBBError.HonkAndFlash -> {
            this.mapToUserfacingError()
        }
        is MBBError.RemoteVehicleTracker -> {
            this.mapToUserfacingError()
        }
        is MBBError.SecurePin -> {
            this.mapToUserfacingError()
        }
        is MBBError.VehicleTracking -> {
            this.mapToUserfacingError()
        }
        is MBBError.RolesAndRights -> {
            this.mapToUserfacingError()
        }
        is MBBError.MissingOperationListService -> {
            // Missing operation list services or operations, system or not, are all reported as
            // server errors.
            UserfacingError.Server()
        }
        is MBBError.MissingOperationListOperation -> {
            UserfacingError.Server()
        }
        is MBBError.MissingSystemOperationListService -> {
            UserfacingError.Server()
        }
        is MBBError.MissingSystemOperationListOperation -> {
            UserfacingError.Server()
        }
        is MBBError.LoadingCancelled -> {
            // Cancelled loading maps to Unknown here, unlike the BLE mapping, where it becomes an
            // internal error.
            UserfacingError.Unknown
        }
        is MBBError.ServiceAppointment -> {
            UserfacingError.Unknown
        }
        is MBBError.MobileKey -> {
            UserfacingError.Unknown
        }
    }
}

fun MBBError.Auth.mapToUserfacingError(): UserfacingError {
    // Switches on the wrapped error. An HTTP auth failure becomes a plain network error rather
    // than going through the HttpError mapping.
    return when (error) {
        is MBBAuthError.Http -> {
            UserfacingError.Network()
        }
        is MBBAuthError.Keychain -> {
            UserfacingError.Internal()
        }
        is MBBAuthError.NoTokenAvailable -> {
            UserfacingError.Internal()
        }
        is MBBAuthError.InvalidTokenFormat -> {
            UserfacingError.Server()
        }
        is MBBAuthError.TokenExpired -> {
            // Token expiry reuses the message that IdentityKit.Error.ExpiredToken gets in the
            // framework mapping.
            UserfacingError.Specific(R.string.error_token_expired)
        }
    }
}

/**
 * CarFinderError has one handled subtype, so an invalid coordinate always yields a server error.
 */
fun MBBError.CarFinder.mapToUserfacingError(): UserfacingError {
    return when (error) {
        is CarFinderError.InvalidCoordinate -> {
            UserfacingError.Server()
        }
    }
}

/**
 * Both honk-and-flash failures get a dedicated message resource.
 */
fun MBBError.HonkAndFlash.mapToUserfacingError(): UserfacingError {
    return when (error) {
        is RemoteHonkAndFlashError.VehicleOutOfRange -> {
            UserfacingError.Specific(R.string.honk_and_flash_vehicle_out_of_range)
        }
        is RemoteHonkAndFlashError.VehiclePositionUnavailable -> {
            UserfacingError.Specific(R.string.honk_and_flash_vehicle_position_unavailable)
        }
    }
}

/**
 * The only tracker error, a missing call center, always yields its specific message.
 */
fun MBBError.RemoteVehicleTracker.mapToUserfacingError(): UserfacingError {
    return when (error) {
        is RemoteVehicleTrackerError.CallCenterNotFound -> {
            UserfacingError.Specific(R.string.remote_vehicle_tracker_call_center_not_found)
        }
    }
}

fun MBBError.SecurePin.mapToUserfacingError(): UserfacingError {
    // Locked, invalid and no-longer-supported PINs get messages the user sees. AlreadySet,
    // Encryption, Required and UnexpectedSecurePIN become internal errors.
    return when (error) {
        is SecurePinError.V1NoLongerSupported -> {
            UserfacingError.Specific(R.string.secure_pin_v1_no_longer_supported)
        }
        is SecurePinError.Locked -> {
            UserfacingError.Specific(R.string.secure_pin_locked)
        }
        is SecurePinError.InvalidSecurePin -> {
            UserfacingError.Specific(R.string.secure_pin_invalid)
        }
        is SecurePinError.AlreadySet -> {
            UserfacingError.Internal()
        }
        is SecurePinError.Encryption -> {
            UserfacingError.Internal()
        }
        is SecurePinError.Required -> {
            UserfacingError.Internal()
        }
        is SecurePinError.UnexpectedSecurePIN -> {
            UserfacingError.Internal()
        }
    }
}

fun MBBError.VehicleTracking.mapToUserfacingError(): UserfacingError {
    // Switches on the enum reason rather than a sealed subtype and lists every constant with no
    // else, so adding a Reason constant stops compilation until it is mapped. Only
    // NOT_IN_ATTENDANCE_MODE gets a message; every other reason, including COMMUNICATION_ERROR,
    // yields Unknown.
    return when (error.errorReason) {
        VehicleTrackingError.Reason.NOT_IN_ATTENDANCE_MODE -> {
            UserfacingError.Specific(R.string.vehicle_tracking_not_in_attendance_mode)
        }
        VehicleTrackingError.Reason.UNKNOWN_LICENSE -> {
            UserfacingError.Unknown
        }
        VehicleTrackingError.Reason.UNKNOWN_VIN -> {
            UserfacingError.Unknown
        }
        VehicleTrackingError.Reason.UNKNOWN_CERTIFICATE -> {
            UserfacingError.Unknown
        }
        VehicleTrackingError.Reason.UNKNOWN_RESTRAINT -> {
            UserfacingError.Unknown
        }
        VehicleTrackingError.Reason.UNEXPECTED_ERROR -> {
            UserfacingError.Unknown
        }
        VehicleTrackingError.Reason.NOT_IN_ALLOWED_CRANK_INHIBITION_STATE -> {
            UserfacingError.Unknown
        }
        VehicleTrackingError.Reason.COMMUNICATION_ERROR -> {
            UserfacingError.Unknown
        }
    }
}

/**
 * All three roles-and-rights failures (invalid or missing invocation URL, and an unloaded system
 * operation list) become server errors.
 */
fun MBBError.RolesAndRights.mapToUserfacingError(): UserfacingError {
    return when (error) {
        is RolesAndRightsError.InvocationUrlInvalid -> {
            UserfacingError.Server()
        }
        is RolesAndRightsError.SystemOperationListNotLoaded -> {
            UserfacingError.Server()
        }
        is RolesAndRightsError.InvocationUrlMissing -> {
            UserfacingError.Server()
        }
    }
}
