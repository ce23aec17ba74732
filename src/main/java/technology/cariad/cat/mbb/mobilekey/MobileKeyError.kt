/*
 * Declares the closed set of mobile key failures, each carrying the shared error context.
 */
package technology.cariad.cat.mbb.mobilekey

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

/**
 * Because the class is sealed, a when over its subclasses needs no else branch, and adding a case
 * makes every exhaustive when fail to compile until it handles the new case.
 */
public sealed class MobileKeyError(override val context: ContextualizedErrorContext) : ContextualizedError {
    public class DeviceNotReady(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class MobileKeyAlreadyExistingOnDevice(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class MkUserNotFound(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class NoPendingPermissionAvailable(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class NoUnusedPermissionAvailable(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class NotAllPermissionsRevoked(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class CardletFull(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class NoUnusedLicenseAvailable(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class AcceptedPermissionAlreadyExisting(context: ContextualizedErrorContext) : MobileKeyError(context)
    /**
     * This is the only case that carries data beyond the context; isRetryLeft is stored as given
     * and exposed to whoever handles the error, so callers can choose their next step from it.
     */
    public class VTanInvalid(
        public val isRetryLeft: Boolean,
        context: ContextualizedErrorContext,
    ) : MobileKeyError(context)
    public class VTanCallMissing(context: ContextualizedErrorContext) : MobileKeyError(context)
    public class VTanExpired(context: ContextualizedErrorContext) : MobileKeyError(context)
}
