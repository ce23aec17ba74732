/*
 * Turns a failed pending remote vehicle action into a short user-facing identifier string shaped
 * like "PA.<service>.<n>". The top-level function branches on the PendingActionError subtype.
 * Simple subtypes return a fixed code, and service-specific subtypes hand off to their own mapper,
 * which translates the wrapped library error value into a numbered code. Polling failures are the
 * one case built from two parts: a base code plus whatever identifier the nested error maps to.
 * Every function is a pure extension with no shared state, so call order does not matter.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

import technology.cariad.cat.mbb.remotebatterycharge.ChargeErrorCode
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionError
import technology.cariad.cat.mbb.remoteheating.HeatingActionError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashActionError
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationActionError
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingActionError
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.rlu.data.RLUService

/**
 * The when is a statement, and every branch returns from it. It must therefore cover every
 * PendingActionError subtype, or the function has no return on some path and stops compiling. A
 * new subtype needs its own branch here.
 */
fun PendingActionError.mapPendingActionError(): UserfacingErrorIdentifier {
    // Branches using "is" match subclasses that carry data, which their mappers read. The
    // polling-failure branch further down appends to "PA.PF" the nested error's identifier, or
    // nothing when that error is null.
    when (this) {
        is PendingActionError.RDT -> return mapDepartureTimeError()
        is PendingActionError.RBC -> return mapChargeError()
        // Singleton objects are matched by equality. They carry no detail, so each one maps to a
        // single constant code.
        PendingActionError.CarFinder -> return UserfacingErrorIdentifier("PA.CF")
        // The three alert kinds each get a separate code, even though they share the Alerts
        // parent.
        PendingActionError.Alerts.Geofencing -> return UserfacingErrorIdentifier("PA.GF")
        PendingActionError.Alerts.SpeedAlert -> return UserfacingErrorIdentifier("PA.SA")
        PendingActionError.Alerts.ValetAlert -> return UserfacingErrorIdentifier("PA.VA")
        is PendingActionError.RHF -> return mapHonkAndFlashError()
        is PendingActionError.RLU -> return mapLockUnlockError()
        is PendingActionError.VTS -> return mapVehicleTrackingError()
        is PendingActionError.RAH -> return mapHeatingError()
        is PendingActionError.RPC -> return mapPretripClimatisationError()
        is PendingActionError.VSR -> return mapVehicleSearchRequestError()
        is PendingActionError.PollingFailed -> return UserfacingErrorIdentifier("PA.PF").appendIdentifier(
            error?.mapToUserfacingErrorIdentifier(),
        )
        is PendingActionError.Unknown -> return UserfacingErrorIdentifier("PA.U")
        is PendingActionError.VehicleError -> return mapVehicleError()
    }
}

/**
 * This is an expression when with no else, so it must name every VehicleError variant. Adding a
 * variant without a branch breaks compilation.
 */
fun PendingActionError.VehicleError.mapVehicleError(): UserfacingErrorIdentifier = when (this) {
    // "RES" and "REA" are the only things that tell the two vehicle-side failures apart, so both
    // suffixes must stay distinct.
    PendingActionError.VehicleError.VehicleDoesNotRespond -> UserfacingErrorIdentifier("PA.V.RES")
    PendingActionError.VehicleError.VehicleNotReachable -> UserfacingErrorIdentifier("PA.V.REA")
    PendingActionError.VehicleError.Unknown -> UserfacingErrorIdentifier("PA.V.U")
}

/**
 * The trailing number counts position in this list, not the library code. For example, error200
 * gives PA.RLU.1 and error3 gives PA.RLU.8. Renumbering or reordering these branches changes the
 * identifiers users see.
 */
fun PendingActionError.RLU.mapLockUnlockError(): UserfacingErrorIdentifier = when (error) {
    RLUService.RLUErrors.error200 -> UserfacingErrorIdentifier("PA.RLU.1")
    RLUService.RLUErrors.error100 -> UserfacingErrorIdentifier("PA.RLU.2")
    RLUService.RLUErrors.error0 -> UserfacingErrorIdentifier("PA.RLU.3")
    RLUService.RLUErrors.error2 -> UserfacingErrorIdentifier("PA.RLU.4")
    RLUService.RLUErrors.error8 -> UserfacingErrorIdentifier("PA.RLU.5")
    RLUService.RLUErrors.error9 -> UserfacingErrorIdentifier("PA.RLU.6")
    RLUService.RLUErrors.error10 -> UserfacingErrorIdentifier("PA.RLU.7")
    RLUService.RLUErrors.error3 -> UserfacingErrorIdentifier("PA.RLU.8")
    RLUService.RLUErrors.error4 -> UserfacingErrorIdentifier("PA.RLU.9")
    RLUService.RLUErrors.error5 -> UserfacingErrorIdentifier("PA.RLU.10")
    RLUService.RLUErrors.error6 -> UserfacingErrorIdentifier("PA.RLU.11")
    RLUService.RLUErrors.error7 -> UserfacingErrorIdentifier("PA.RLU.12")
    RLUService.RLUErrors.error11 -> UserfacingErrorIdentifier("PA.RLU.13")
    // error999 is matched explicitly and gets its own code, 14, separate from the catch-all.
    RLUService.RLUErrors.error999 -> UserfacingErrorIdentifier("PA.RLU.14")
    // A missing error (null) gets code 15. Any non-null value not listed above falls to the
    // else branch and gets 16, so the two cases stay distinguishable.
    null -> UserfacingErrorIdentifier("PA.RLU.15")
    else -> UserfacingErrorIdentifier("PA.RLU.16")
}

/**
 * The two VSR subclasses are matched by type with no else branch, so the when must cover every VSR
 * subclass.
 */
fun PendingActionError.VSR.mapVehicleSearchRequestError(): UserfacingErrorIdentifier = when (this) {
    is PendingActionError.VSR.Action -> UserfacingErrorIdentifier("PA.VSR.1")
    is PendingActionError.VSR.PickupFailed -> UserfacingErrorIdentifier("PA.VSR.2")
}

/**
 * The heating codes go 1 to 4, then 6 for null and 7 for any other value. No branch produces
 * PA.RAH.5.
 */
fun PendingActionError.RAH.mapHeatingError(): UserfacingErrorIdentifier = when (error) {
    HeatingActionError.ERROR_100 -> UserfacingErrorIdentifier("PA.RAH.1")
    HeatingActionError.ERROR_5 -> UserfacingErrorIdentifier("PA.RAH.2")
    HeatingActionError.ERROR_10 -> UserfacingErrorIdentifier("PA.RAH.3")
    HeatingActionError.ERROR_13 -> UserfacingErrorIdentifier("PA.RAH.4")
    // This null branch keeps an absent error apart from an unlisted value, which goes to
    // else.
    null -> UserfacingErrorIdentifier("PA.RAH.6")
    else -> UserfacingErrorIdentifier("PA.RAH.7")
}

/**
 * The suffixes follow list order rather than the numbers in the code names. For example,
 * errorCode10 gives PA.RHF.8, errorCode9 gives PA.RHF.9, and errorCode2, listed last, gives
 * PA.RHF.21.
 */
fun PendingActionError.RHF.mapHonkAndFlashError(): UserfacingErrorIdentifier = when (error) {
    RemoteHonkAndFlashActionError.ERROR_CODE_1 -> UserfacingErrorIdentifier("PA.RHF.1")
    RemoteHonkAndFlashActionError.ERROR_CODE_3 -> UserfacingErrorIdentifier("PA.RHF.2")
    RemoteHonkAndFlashActionError.ERROR_CODE_4 -> UserfacingErrorIdentifier("PA.RHF.3")
    RemoteHonkAndFlashActionError.ERROR_CODE_5 -> UserfacingErrorIdentifier("PA.RHF.4")
    RemoteHonkAndFlashActionError.ERROR_CODE_6 -> UserfacingErrorIdentifier("PA.RHF.5")
    RemoteHonkAndFlashActionError.ERROR_CODE_7 -> UserfacingErrorIdentifier("PA.RHF.6")
    RemoteHonkAndFlashActionError.ERROR_CODE_8 -> UserfacingErrorIdentifier("PA.RHF.7")
    RemoteHonkAndFlashActionError.ERROR_CODE_10 -> UserfacingErrorIdentifier("PA.RHF.8")
    RemoteHonkAndFlashActionError.ERROR_CODE_9 -> UserfacingErrorIdentifier("PA.RHF.9")
    RemoteHonkAndFlashActionError.ERROR_CODE_11 -> UserfacingErrorIdentifier("PA.RHF.10")
    RemoteHonkAndFlashActionError.ERROR_CODE_94 -> UserfacingErrorIdentifier("PA.RHF.11")
    RemoteHonkAndFlashActionError.ERROR_CODE_98 -> UserfacingErrorIdentifier("PA.RHF.12")
    RemoteHonkAndFlashActionError.ERROR_CODE_12 -> UserfacingErrorIdentifier("PA.RHF.13")
    RemoteHonkAndFlashActionError.ERROR_CODE_13 -> UserfacingErrorIdentifier("PA.RHF.14")
    RemoteHonkAndFlashActionError.ERROR_CODE_14 -> UserfacingErrorIdentifier("PA.RHF.15")
    RemoteHonkAndFlashActionError.ERROR_CODE_15 -> UserfacingErrorIdentifier("PA.RHF.16")
    RemoteHonkAndFlashActionError.ERROR_CODE_95 -> UserfacingErrorIdentifier("PA.RHF.17")
    RemoteHonkAndFlashActionError.ERROR_CODE_96 -> UserfacingErrorIdentifier("PA.RHF.18")
    RemoteHonkAndFlashActionError.ERROR_CODE_97 -> UserfacingErrorIdentifier("PA.RHF.19")
    RemoteHonkAndFlashActionError.ERROR_CODE_99 -> UserfacingErrorIdentifier("PA.RHF.20")
    // There is no null branch. Anything not matched above, including any value added to the
    // library later, goes to the else branch and gets PA.RHF.22.
    RemoteHonkAndFlashActionError.ERROR_CODE_2 -> UserfacingErrorIdentifier("PA.RHF.21")
    else -> UserfacingErrorIdentifier("PA.RHF.22")
}

/**
 * There is no else branch, only a null branch. That means every VehicleTrackingActionError value
 * must be listed, and a value added to the library breaks compilation until it is mapped.
 */
fun PendingActionError.VTS.mapVehicleTrackingError(): UserfacingErrorIdentifier = when (error) {
    VehicleTrackingActionError.TIMED_OUT -> UserfacingErrorIdentifier("PA.VTS.1")
    VehicleTrackingActionError.TIMED_OUT_BUT_SENT -> UserfacingErrorIdentifier("PA.VTS.2")
    VehicleTrackingActionError.DISPATCHER_FAILED -> UserfacingErrorIdentifier("PA.VTS.3")
    VehicleTrackingActionError.COMMUNICATION_ERROR -> UserfacingErrorIdentifier("PA.VTS.4")
    VehicleTrackingActionError.REFUSED -> UserfacingErrorIdentifier("PA.VTS.5")
    VehicleTrackingActionError.IDENTIFICATION_ERROR -> UserfacingErrorIdentifier("PA.VTS.6")
    // A null error gets code 7, after the six explicit values.
    null -> UserfacingErrorIdentifier("PA.VTS.7")
}

/**
 * There is neither an else nor a null branch, so every ChargeErrorCode value must appear here. The
 * suffix is the list position; for example, FAILED_PLUG_NOT_CONNECTED, the tenth entry, gives
 * PA.RBC.10.
 */
fun PendingActionError.RBC.mapChargeError(): UserfacingErrorIdentifier = when (error) {
    ChargeErrorCode.FAILED_TIMEOUT -> UserfacingErrorIdentifier("PA.RBC.1")
    ChargeErrorCode.FAILED_CLAMP_15 -> UserfacingErrorIdentifier("PA.RBC.2")
    ChargeErrorCode.FAILED_PLUG_AUTOLOCK -> UserfacingErrorIdentifier("PA.RBC.3")
    ChargeErrorCode.FAILED_EXT_POWER_AWC -> UserfacingErrorIdentifier("PA.RBC.4")
    ChargeErrorCode.FAILED_EXTERNAL_POWER -> UserfacingErrorIdentifier("PA.RBC.5")
    ChargeErrorCode.FAILED_CONTROL_DEVICE -> UserfacingErrorIdentifier("PA.RBC.6")
    ChargeErrorCode.FAILED_NO_PARKING_POS_AWC -> UserfacingErrorIdentifier("PA.RBC.7")
    ChargeErrorCode.FAILED_NOT_IN_PARKING_POSITION -> UserfacingErrorIdentifier("PA.RBC.8")
    ChargeErrorCode.FAILED_CONSERVATION_CHARGING -> UserfacingErrorIdentifier("PA.RBC.9")
    ChargeErrorCode.FAILED_PLUG_NOT_CONNECTED -> UserfacingErrorIdentifier("PA.RBC.10")
    // The AWC and non-AWC variants of the same failure get separate, adjacent codes, here 11 and
    // 12.
    ChargeErrorCode.FAILED_BATTERY_TEMPERATURE_TOO_LOW_AWC -> UserfacingErrorIdentifier("PA.RBC.11")
    ChargeErrorCode.FAILED_BATTERY_TEMPERATURE_TOO_LOW -> UserfacingErrorIdentifier("PA.RBC.12")
    ChargeErrorCode.FAILED_GENERAL_CONTROL_AWC -> UserfacingErrorIdentifier("PA.RBC.13")
    ChargeErrorCode.FAILED_CHARGING_INTERNAL_AWC -> UserfacingErrorIdentifier("PA.RBC.14")
    ChargeErrorCode.FAILED_CHARGING_EXTERNAL_AWC -> UserfacingErrorIdentifier("PA.RBC.15")
    ChargeErrorCode.FAILED_METAL_OBJECT_DETECTED_AWC -> UserfacingErrorIdentifier("PA.RBC.16")
    ChargeErrorCode.FAILED_BOTH_FLAPS_OPEN -> UserfacingErrorIdentifier("PA.RBC.17")
    ChargeErrorCode.FAILED_REJECTED -> UserfacingErrorIdentifier("PA.RBC.18")
    ChargeErrorCode.FAILED_SYNC_ERROR -> UserfacingErrorIdentifier("PA.RBC.19")
    // FAILED_UNKNOWN is an explicit library value with its own code, 20. It is not a fallback.
    ChargeErrorCode.FAILED_UNKNOWN -> UserfacingErrorIdentifier("PA.RBC.20")
}

/**
 * The mapping is exhaustive with no else. FAILED_UNKNOWN and UNKNOWN are separate enum values and
 * deliberately map to different codes, 4 and 5.
 */
fun PendingActionError.RDT.mapDepartureTimeError(): UserfacingErrorIdentifier = when (error) {
    RemoteDepartureTimeActionError.FAILED_TIMEOUT -> UserfacingErrorIdentifier("PA.RDT.1")
    RemoteDepartureTimeActionError.FAILED_REJECTED -> UserfacingErrorIdentifier("PA.RDT.2")
    RemoteDepartureTimeActionError.FAILED_SYNC_ERROR -> UserfacingErrorIdentifier("PA.RDT.3")
    RemoteDepartureTimeActionError.FAILED_UNKNOWN -> UserfacingErrorIdentifier("PA.RDT.4")
    RemoteDepartureTimeActionError.UNKNOWN -> UserfacingErrorIdentifier("PA.RDT.5")
}

/**
 * The mapping is exhaustive over RemotePretripClimatisationActionError with no else. Even NO_ERROR
 * is turned into a code, PA.RPC.1, so an RPC error carrying it still produces an identifier.
 */
fun PendingActionError.RPC.mapPretripClimatisationError(): UserfacingErrorIdentifier = when (error) {
    RemotePretripClimatisationActionError.NO_ERROR -> UserfacingErrorIdentifier("PA.RPC.1")
    RemotePretripClimatisationActionError.FAILED_BATTERY_LOW -> UserfacingErrorIdentifier("PA.RPC.2")
    RemotePretripClimatisationActionError.FAILED_CLAMP_15 -> UserfacingErrorIdentifier("PA.RPC.3")
    RemotePretripClimatisationActionError.FAILED_NO_FUEL -> UserfacingErrorIdentifier("PA.RPC.4")
    RemotePretripClimatisationActionError.FAILED_TIMEOUT -> UserfacingErrorIdentifier("PA.RPC.5")
    RemotePretripClimatisationActionError.FAILED_REJECTED -> UserfacingErrorIdentifier("PA.RPC.6")
    RemotePretripClimatisationActionError.FAILED_SYNC_ERROR -> UserfacingErrorIdentifier("PA.RPC.7")
    RemotePretripClimatisationActionError.FAILED_CHARGE_PLUG -> UserfacingErrorIdentifier("PA.RPC.8")
    RemotePretripClimatisationActionError.FAILED_BODY_SHELL -> UserfacingErrorIdentifier("PA.RPC.9")
    RemotePretripClimatisationActionError.FAILED_EXTERNAL_POWER -> UserfacingErrorIdentifier("PA.RPC.10")
    RemotePretripClimatisationActionError.FAILED_CONTROL_DEVICE -> UserfacingErrorIdentifier("PA.RPC.11")
    RemotePretripClimatisationActionError.FAILED_NOT_IN_PARKING_POSITION -> UserfacingErrorIdentifier("PA.RPC.12")
    RemotePretripClimatisationActionError.FAILED_POWER_REDUCTION -> UserfacingErrorIdentifier("PA.RPC.13")
    // FAILED_MAX_OPERATIONS keeps its own code, 14, apart from the generic FAILED_REJECTED, which
    // is 6.
    RemotePretripClimatisationActionError.FAILED_MAX_OPERATIONS -> UserfacingErrorIdentifier("PA.RPC.14")
    RemotePretripClimatisationActionError.FAILED_CHARGING_HAS_PRIORITY -> UserfacingErrorIdentifier("PA.RPC.15")
    RemotePretripClimatisationActionError.FAILED_BATTERY_CONDITIONING_HAS_PRIORITY -> UserfacingErrorIdentifier("PA.RPC.16")
    RemotePretripClimatisationActionError.FAILED_UNKNOWN -> UserfacingErrorIdentifier("PA.RPC.17")
    // UNKNOWN gives 18, kept apart from FAILED_UNKNOWN's 17 just above, in the same way as the
    // departure-time mapping.
    RemotePretripClimatisationActionError.UNKNOWN -> UserfacingErrorIdentifier("PA.RPC.18")
}
