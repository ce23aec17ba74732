/*
 * Defines the closed set of error cases this module reports, each holding a
 * ContextualizedErrorContext that callers can read for structured details. Wrapper cases take a
 * domain error and build their context from it with asUnderlyingContext, which nests the source
 * error rather than flattening its fields. The remaining cases take a context built by the caller,
 * typically with the helpers in MBBErrorKt. Because the class is sealed, a when over MBBError must
 * handle every case, so adding a subclass breaks exhaustive matches elsewhere.
 */
package technology.cariad.cat.mbb.exceptions

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.mbb.carfinder.CarFinderError
import technology.cariad.cat.mbb.mobilekey.MobileKeyError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashError
import technology.cariad.cat.mbb.remotevehicletracker.RemoteVehicleTrackerError
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.RolesAndRightsError
import technology.cariad.cat.mbb.rolesandrights.SecurePinError
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.rolesandrights.SystemOperationList
import technology.cariad.cat.mbb.serviceappointment.ServiceAppointmentError
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingError
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.ofReason

/**
 * Also a ConnectorError, so any case can be returned wherever the HTTP client expects a
 * ConnectorError.
 */
sealed class MBBError(
    override val context: ContextualizedErrorContext
) : ContextualizedError, ConnectorError {

    class Auth(val error: MBBAuthError) : MBBError(error.asUnderlyingContext())

    /**
     * rateLimitRemaining is nullable because a count of remaining requests may be absent;
     * RemotePendingActionRunning uses the same shape.
     */
    class BatteryProtectionActive(
        val rateLimitRemaining: Int?,
        context: ContextualizedErrorContext
    ) : MBBError(context)

    class CarFinder(val error: CarFinderError) : MBBError(error.asUnderlyingContext())

    class HonkAndFlash(val error: RemoteHonkAndFlashError) : MBBError(error.asUnderlyingContext())

    class Http(val error: MBBHttpError) : MBBError(error.asUnderlyingContext())

    class InsufficientPermissions(context: ContextualizedErrorContext) : MBBError(context)

    class InvalidParameters(context: ContextualizedErrorContext) : MBBError(context)

    /**
     * The only data class among the cases, so two instances with the same reason compare equal;
     * reason defaults to null and is passed straight to ofReason.
     */
    data class LoadingCancelled(override val reason: String? = null) : MBBError(ContextualizedErrorContext.ofReason(reason))

    class LocalPendingActionRunning(context: ContextualizedErrorContext) : MBBError(context)

    class MissingOperationListOperation(
        val serviceId: ServiceId,
        val operationId: OperationId,
        context: ContextualizedErrorContext,
    ) : MBBError(context)

    class MissingOperationListService(
        val serviceId: ServiceId,
        context: ContextualizedErrorContext,
    ) : MBBError(context)

    /**
     * Mirrors MissingOperationListOperation but is keyed by the SystemOperationList id types
     * instead of ServiceId and OperationId.
     */
    class MissingSystemOperationListOperation(
        val serviceId: SystemOperationList.Service.Id,
        val operationId: SystemOperationList.Service.Operation.Id,
        context: ContextualizedErrorContext,
    ) : MBBError(context)

    class MissingSystemOperationListService(
        val serviceId: SystemOperationList.Service.Id,
        context: ContextualizedErrorContext,
    ) : MBBError(context)

    class MobileKey(val error: MobileKeyError) : MBBError(error.asUnderlyingContext())

    class PermissionDenied(context: ContextualizedErrorContext) : MBBError(context)

    class RemotePendingActionRunning(
        val rateLimitRemaining: Int?,
        context: ContextualizedErrorContext
    ) : MBBError(context)

    class RemoteVehicleTracker(val error: RemoteVehicleTrackerError) : MBBError(error.asUnderlyingContext())

    class ResourceGone(context: ContextualizedErrorContext) : MBBError(context)

    class RolesAndRights(val error: RolesAndRightsError) : MBBError(error.asUnderlyingContext())

    class SecurePin(val error: SecurePinError) : MBBError(error.asUnderlyingContext())

    class ServiceAppointment(val error: ServiceAppointmentError) : MBBError(error.asUnderlyingContext())

    class VehicleTracking(val error: VehicleTrackingError) : MBBError(error.asUnderlyingContext())
}
