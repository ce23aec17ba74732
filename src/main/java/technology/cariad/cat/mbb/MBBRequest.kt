/*
 * Turns error responses from the MBB backend into typed MBBError values for the request classes
 * built on it. parsePayload wraps a response in MBBJsonServerError. mapErrorPayload then picks a
 * mapper by HTTP status, and each mapper picks an error by the server error code. A null from any
 * of them means the payload is not recognised. Every error takes errorContext as it is read at
 * mapping time, so subclasses that override errorContext add their own details to it.
 * Transport-level failures go through toConnectorError instead and become an HTTP client error.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.MBBHttpError
import technology.cariad.cat.mbb.mobilekey.MobileKeyError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashError
import technology.cariad.cat.mbb.rolesandrights.SecurePinError

/**
 * Server error payloads are parsed as MBBJsonServerError, and both payload mapping and transport
 * mapping produce MBBError.
 */
abstract class MBBRequest<ResultType>(mbbConnector: MBBConnector) :
    Request<ResultType, MBBJsonServerError, MBBError> {

    /**
     * Kept for subclasses, which read connector settings such as useInvocationUrls and
     * authenticationManager.
     */
    val connector: MBBConnector = mbbConnector

    /**
     * Gives the error type as a runtime class, which the erased generic parameter cannot provide
     * on the JVM.
     */
    override val errorClass = MBBError::class.java

    // Maps known server-side error codes to connector errors.
    override fun mapErrorPayload(errorPayloadType: MBBJsonServerError): MBBError? {
        // Only these seven statuses are inspected, and any other status returns null even for a
        // known code. For example, "OTV.security.9007" gives PermissionDenied under 403, 502 and
        // 401, but null under 500.
        return when (errorPayloadType.httpStatus) {
            HttpStatus.forbidden -> mapForbiddenError(
                errorPayloadType.errorCode,
                errorPayloadType.errorDetails
            )
            HttpStatus.tooManyRequests -> mapRateLimitError(
                errorPayloadType.errorCode,
                errorPayloadType.pendingActionCode
            )
            HttpStatus.gone -> mapGoneError(errorPayloadType.errorCode)
            HttpStatus.badRequest -> mapMobileKeyError(errorPayloadType.errorCode)
            HttpStatus.notFound -> mapPendingPermissionError(errorPayloadType.errorCode)
            HttpStatus.badGateway -> mapOtvSecurityError(errorPayloadType.errorCode)
            HttpStatus.unauthorized -> mapOtvPermissionError(errorPayloadType.errorCode)
            else -> null
        }
    }

    /**
     * Maps forbidden errors to [SecurePinError.Locked], [SecurePinError.InvalidSecurePin] or [MBBError.PermissionDenied]
     */
    fun mapForbiddenError(
        errorCode: String?,
        details: Map<String, String>?
    ): MBBError? = when (errorCode) {
        "mbbc.rolesandrights.securityPinLocked" -> {
            // Example: securityPinLocked with details {"delay": "30"} gives Locked with
            // lockedUntil 30. A null map, a missing key or a non-numeric delay such as "soon"
            // gives lockedUntil null rather than failing.
            MBBError.SecurePin(
                SecurePinError.Locked(
                    delay = details?.get("delay")
                        ?.toLongOrNull(),
                    context = errorContext
                )
            )
        }
        "mbbc.rolesandrights.invalidSecurityPin" -> {
            // Uses the same delay parsing as the locked case, so an invalid PIN error can also
            // carry a lock time.
            MBBError.SecurePin(
                SecurePinError.InvalidSecurePin(
                    delay = details?.get("delay")
                        ?.toLongOrNull(),
                    context = errorContext
                )
            )
        }
        "mbbc.rolesandrights.unauthorized",
        "mbbc.rolesandrights.vehicleInGarage",
        "mbbc.rolesandrights.unauthorizedUserDisabled",
        "mbbc.rolesandrights.unauthorizedServiceDisabled",
        "mbbc.rolesandrights.unauthorizedNoLicense",
        "mbbc.rolesandrights.servicelocallydisabled",

        "honkandflash.auth.forbidden",
        "climatisation.auth.forbidden",
        "speedalert.auth.forbidden",
        "geofencing.auth.forbidden",
        "dwap.auth.forbidden",
        "tripstatistics.auth.forbidden",
        "mobilekey.auth.forbidden",
        "departuretimer.auth.forbidden",
        "batterycharge.auth.forbidden",
        "valetalert.auth.forbidden",
        "CF.security.9007",
        "VSR.security.9007",
        "RS.security.9007",
        "RLU.security.9007",
        "OTV.security.9007" -> {
            // Every code in this group, including the per-service auth.forbidden and security 9007
            // codes, yields the same PermissionDenied, and the matched code is not passed into it.
            MBBError.PermissionDenied(errorContext)
        }
        else -> null
    }

    /**
     * Called for 429 with the payload's pendingActionCode as the second argument, which is stored
     * unchanged in either error. Codes are matched exactly, case included.
     */
    fun mapRateLimitError(
        errorCode: String?,
        xRateLimitRemaining: Int?
    ): MBBError? = when (errorCode) {
        "mbbc.dispatcher.obd.rejectedJob",
        "RS.technical.9025",
        "VSR.technical.9025",
        "RLU.technical.9025" -> {
            MBBError.BatteryProtectionActive(
                rateLimitRemaining = xRateLimitRemaining,
                context = errorContext
            )
        }
        "RS.business.1003",
        "speedalert.bs.concurrentlist",
        "geofencing.bs.concurrentlist",
        "valetalert.bs.concurrentlist",
        "valetalert.bs.concurrentrequest",
        "valetalert.bs.vehicleresync",
        "speedalert.bs.vehicleresync",
        "geofencing.bs.vehicleresync",
        "honkandflash.bs.concurrentrequest",
        "departuretimer.bs.concurrentjob",
        "climatisation.bs.concurrentjob",
        "batterycharge.bs.concurrentjob",
        "VSR.business.1003",
        "RLU.business.1003",
        "profiletimer.bs.concurrentjob",
        "CF.business.1003" -> {
            MBBError.RemotePendingActionRunning(
                rateLimitRemaining = xRateLimitRemaining,
                context = errorContext
            )
        }
        else -> {
            null
        }
    }

    /**
     * Only the trip statistics gone code is recognised, and any other 410 code yields null.
     */
    fun mapGoneError(
        errorCode: String?
    ): MBBError? = when (errorCode) {
        "tripstatistics.bs.gone" -> {
            MBBError.ResourceGone(errorContext)
        }
        else -> {
            null
        }
    }

    /**
     * Handles every 400 status, so besides mobile key codes it also holds the two honk-and-flash
     * codes that become HonkAndFlash errors.
     */
    fun mapMobileKeyError(errorCode: String?): MBBError? {
        return when (errorCode) {
            "mobilekey.auth.vtan-invalid" -> {
                // The two vTAN invalid codes differ only in withRemainingTrials: the plain code
                // gives true and the -final code gives false.
                MBBError.MobileKey(
                    MobileKeyError.VTanInvalid(
                        isRetryLeft = true,
                        context = errorContext
                    )
                )
            }
            "mobilekey.auth.vtan-invalid-final" -> {
                MBBError.MobileKey(
                    MobileKeyError.VTanInvalid(
                        isRetryLeft = false,
                        context = errorContext
                    )
                )
            }
            "mobilekey.auth.vtan-expired" -> {
                MBBError.MobileKey(
                    MobileKeyError.VTanExpired(context = errorContext)
                )
            }
            "mobilekey.bs.mknutzer-notfound" -> {
                // The same MkUserNotFound also comes from a 404 carrying entitynotfound, in
                // mapPendingPermissionError.
                MBBError.MobileKey(
                    MobileKeyError.MkUserNotFound(context = errorContext)
                )
            }
            "mobilekey.bs.notallremovedforvin" -> {
                MBBError.MobileKey(
                    MobileKeyError.NotAllPermissionsRevoked(context = errorContext)
                )
            }
            "mobilekey.bs.precondition.accepted-permission-already-exists" -> {
                MBBError.MobileKey(
                    MobileKeyError.AcceptedPermissionAlreadyExisting(
                        context = errorContext
                    )
                )
            }
            "mobilekey.bs.precondition.no-unused-permission" -> {
                MBBError.MobileKey(
                    MobileKeyError.NoUnusedPermissionAvailable(
                        context = errorContext
                    )
                )
            }
            "mobilekey.bs.precondition.no-free-mklicense" -> {
                MBBError.MobileKey(
                    MobileKeyError.NoUnusedLicenseAvailable(context = errorContext)
                )
            }
            "mobilekey.bs.precondition.cardlet-full" -> {
                MBBError.MobileKey(
                    MobileKeyError.CardletFull(context = errorContext)
                )
            }
            "mobilekey.bs.precondition.device-not-ready" -> {
                MBBError.MobileKey(
                    MobileKeyError.DeviceNotReady(context = errorContext)
                )
            }
            "mobilekey.bs.precondition.mk-already-exists" -> {
                MBBError.MobileKey(
                    MobileKeyError.MobileKeyAlreadyExistingOnDevice(
                        context = errorContext
                    )
                )
            }
            "mobilekey.bs.auth.vtan-vehicle-call-missing" -> {
                MBBError.MobileKey(
                    MobileKeyError.VTanCallMissing(context = errorContext)
                )
            }
            "honkandflash.bs.nopositionavailable" -> {
                MBBError.HonkAndFlash(
                    RemoteHonkAndFlashError.VehiclePositionUnavailable(
                        context = errorContext
                    )
                )
            }
            "honkandflash.bs.outofrange" -> {
                MBBError.HonkAndFlash(
                    RemoteHonkAndFlashError.VehicleOutOfRange(context = errorContext)
                )
            }
            else -> {
                null
            }
        }
    }

    /**
     * Called for 404, where only these two mobile key codes are recognised.
     */
    fun mapPendingPermissionError(errorCode: String?): MBBError? = when (errorCode) {
        "mobilekey.bs.precondition.no-pending-permission" -> {
            MBBError.MobileKey(
                MobileKeyError.NoPendingPermissionAvailable(context = errorContext)
            )
        }
        "mobilekey.bs.entitynotfound" -> {
            MBBError.MobileKey(
                MobileKeyError.MkUserNotFound(context = errorContext)
            )
        }
        else -> {
            null
        }
    }

    /**
     * Called for 502, where only OTV.security.9007 is recognised and gives PermissionDenied.
     */
    fun mapOtvSecurityError(errorCode: String?): MBBError? {
        return when (errorCode) {
            "OTV.security.9007" -> {
                MBBError.PermissionDenied(context = errorContext)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Called for 401 and matches the same single code to the same PermissionDenied as the 502
     * mapper.
     */
    fun mapOtvPermissionError(errorCode: String?): MBBError? {
        return when (errorCode) {
            "OTV.security.9007" -> {
                MBBError.PermissionDenied(context = errorContext)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Wraps the whole response, not only its body, so MBBJsonServerError can supply the status,
     * code, details and pendingActionCode read above.
     */
    override fun parsePayload(httpResponse: HttpResponse): MBBJsonServerError =
        MBBJsonServerError(httpResponse)

    /**
     * Any transport error becomes MBBError.Http with a Client wrapper. Subclasses override this
     * method to recognise their own causes first.
     */
    override fun toConnectorError(httpError: HttpError): MBBError = MBBError.Http(
        MBBHttpError.Client(httpError)
    )
}
