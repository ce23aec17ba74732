/*
 * Models the failures of a pending remote action as one sealed hierarchy that is both an SDKError
 * and a ContextualizedError, so a when over it can be exhaustive. Each subclass builds its context
 * once, at construction. Action-error wrappers put the wrapped code or value into a reason string,
 * MBBError wrappers reuse that error's underlying context, and the objects keep the empty default.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.remotebatterycharge.ChargeErrorCode
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionError
import technology.cariad.cat.mbb.remoteheating.HeatingActionError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashActionError
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockActionError
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationActionError
import technology.cariad.cat.mbb.status.VehicleStatusReportActionError
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingActionError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.withReason

/**
 * Subclasses that pass nothing, such as the objects, get a fresh empty context through this
 * default argument.
 */
sealed class PendingActionError(
    override val context: ContextualizedErrorContext = ContextualizedErrorContext()
) : SDKError, ContextualizedError {

    /**
     * A null error still yields a reason, with the code shown as the text null inside the
     * parentheses.
     */
    class RAH(val error: HeatingActionError?) : PendingActionError(
        ContextualizedErrorContext().withReason("HeatingActionError(${error?.rawValue})")
    )

    /**
     * The error is non-null here, unlike RAH, so the reason always carries a real value.
     */
    class RBC(val error: ChargeErrorCode): PendingActionError(
        ContextualizedErrorContext().withReason("ChargeErrorCode(${error.value})")
    )

    class RPC(
        val error: RemotePretripClimatisationActionError
    ) : PendingActionError(
        ContextualizedErrorContext().withReason("RemotePretripClimatisationActionError(${error.value})")
    )

    class RDT(
        val error: RemoteDepartureTimeActionError
    ) : PendingActionError(
        ContextualizedErrorContext().withReason("RemoteDepartureTimeActionError(${error.value})")
    )

    class RLU(
        val error: LockUnlockActionError?
    ) : PendingActionError(
        ContextualizedErrorContext().withReason("LockUnlockActionError(${error?.value})")
    )

    class RHF(
        val error: RemoteHonkAndFlashActionError?
    ) : PendingActionError(
        ContextualizedErrorContext().withReason("RemoteHonkAndFlashActionError(${error?.value})")
    )

    // Falls back to an empty context when there is no underlying error
    class PollingFailed(
        val error: MBBError?
    ) : PendingActionError(error?.asUnderlyingContext() ?: ContextualizedErrorContext())

    /**
     * The reason is used verbatim, without the type-name prefix the wrappers add.
     */
    class Unknown(reason: String) : PendingActionError(
        ContextualizedErrorContext().withReason(reason)
    )

    /**
     * This is a nested sealed group, so a when can match VSR as a whole or each of its two
     * subclasses.
     */
    sealed class VSR(context: ContextualizedErrorContext) : PendingActionError(context) {

        class Action(
            val error: VehicleStatusReportActionError?
        ) : VSR(
            ContextualizedErrorContext().withReason("VehicleStatusReportActionError(${error?.value})")
        )

        /**
         * The error is private, so callers reach it only through the underlying context taken from
         * it.
         */
        class PickupFailed(
            private val error: MBBError
        ) : VSR(error.asUnderlyingContext())
    }

    class VTS(
        val error: VehicleTrackingActionError?
    ) : PendingActionError(
        ContextualizedErrorContext().withReason("VehicleTrackingActionError(${error?.value})")
    )

    object CarFinder : PendingActionError()

    /**
     * These are singletons that compare by identity and carry only the empty default context.
     */
    sealed class VehicleError : PendingActionError() {
        object VehicleDoesNotRespond : VehicleError()
        object VehicleNotReachable : VehicleError()
        object Unknown : VehicleError()
    }

    /**
     * Alerts is only a namespace, not an error itself; its three members are the
     * PendingActionError instances.
     */
    object Alerts {
        object Geofencing : PendingActionError()
        object ValetAlert : PendingActionError()
        object SpeedAlert : PendingActionError()
    }
}
