/*
 * Turns a PendingActionError into the UserfacingError the app shows, through one top-level when
 * that either builds the result itself or hands each service-specific subtype to its own overload
 * further down. Each overload switches on the error value its subtype carries and picks a string
 * resource through getAppString, so many distinct codes can fall onto one shared message. The
 * functions keep no state and can be called in any order; apart from reading app strings they are
 * plain lookups. The top-level when has no else, so it compiles only while its branches cover
 * every PendingActionError subtype.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.userfacing

import technology.cariad.cat.mbb.remotebatterycharge.ChargeErrorCode
import technology.cariad.cat.mbb.remotedeparturetime.RemoteDepartureTimeActionError
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashActionError
import technology.cariad.cat.mbb.remotepretripclimatisation.RemotePretripClimatisationActionError
import technology.cariad.cat.mbb.vehicletracking.VehicleTrackingActionError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.rah.data.RAHService
import uk.co.obtenix.mybentley.rlu.data.RLUService
import uk.co.obtenix.mybentley.util.kotlin.getAppString

/**
 * Extension overloads are resolved statically. In each `is` branch, smart casting gives `this` the
 * subtype's type, so the bare mapToUserfacingError() call picks the more specific overload below
 * rather than calling this function again.
 */
fun PendingActionError.mapToUserfacingError(): UserfacingError {
    return when (this) {
        is PendingActionError.Unknown -> UserfacingError.Internal()

        is PendingActionError.PollingFailed -> {
            // The elvis yields UserfacingError.Server() when the chain ends in null, for example
            // when a PollingFailed carries no error. A non-null error is mapped by the MBB error
            // mapping instead.
            val mbbError = error
            mbbError?.mapToUserfacingError() ?: UserfacingError.Server()
        }

        is PendingActionError.VehicleError -> mapToUserfacingError()

        is PendingActionError.RLU -> mapToUserfacingError()

        is PendingActionError.VSR -> mapToUserfacingError()

        is PendingActionError.RAH -> mapToUserfacingError()

        is PendingActionError.RBC -> mapToUserfacingError()

        is PendingActionError.RPC -> mapToUserfacingError()

        is PendingActionError.RDT -> mapToUserfacingError()

        is PendingActionError.RHF -> mapToUserfacingError()

        is PendingActionError.VTS -> mapToUserfacingError()

        // CarFinder is matched by equality rather than `is`, so it is a singleton. It maps to the
        // UserfacingError.Unknown object, unlike the Unknown subtype above, which builds a new
        // UserfacingError.Internal().
        PendingActionError.CarFinder -> {
            UserfacingError.Unknown
        }

        // The three Alerts singletons each get their own fixed message and carry no error code to
        // inspect.
        PendingActionError.Alerts.Geofencing -> UserfacingError.Specific(
            getAppString(R.string.stringResP)
        )

        PendingActionError.Alerts.SpeedAlert -> UserfacingError.Specific(
            getAppString(R.string.stringResQ)
        )

        PendingActionError.Alerts.ValetAlert -> UserfacingError.Specific(
            getAppString(R.string.stringResR)
        )
    }
}

/**
 * An Action that carries an error shows the same message as PickupFailed. An Action with a null
 * error gets stringResW3, the same resource that VehicleError.Unknown and the RHF fallback use.
 */
fun PendingActionError.VSR.mapToUserfacingError(): UserfacingError {
    return when (this) {
        is PendingActionError.VSR.Action -> {
            if (error != null) {
                UserfacingError.Specific(getAppString(R.string.stringResHn))
            } else {
                UserfacingError.Specific(
                    getAppString(R.string.stringResW3)
                )
            }
        }

        is PendingActionError.VSR.PickupFailed -> {
            UserfacingError.Specific(getAppString(R.string.stringResHn))
        }
    }
}

/**
 * The switch is on a nullable enum, and null has its own branch, so no else is needed. Every
 * constant must be listed here, or the code does not compile.
 */
fun PendingActionError.VTS.mapToUserfacingError(): UserfacingError {
    return when (error) {
        null -> UserfacingError.Specific(getAppString(R.string.stringResE5))
        // Both timeout variants, including TIMED_OUT_BUT_SENT, show the same message.
        VehicleTrackingActionError.TIMED_OUT_BUT_SENT,
        VehicleTrackingActionError.TIMED_OUT -> UserfacingError.Specific(
            getAppString(R.string.stringResOp)
        )

        // These four failures fall onto stringResLowerD5, the shared message that the RHF, RDT,
        // RPC and RBC overloads also use for codes with no specific text.
        VehicleTrackingActionError.DISPATCHER_FAILED,
        VehicleTrackingActionError.COMMUNICATION_ERROR,
        VehicleTrackingActionError.REFUSED,
        VehicleTrackingActionError.IDENTIFICATION_ERROR -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerD5)
        )
    }
}

/**
 * Unlike most overloads here, this one ends in an else. Any constant not listed, and null if error
 * allows it, gets stringResW3, so new codes need no change here to compile.
 */
fun PendingActionError.RHF.mapToUserfacingError(): UserfacingError {
    return when (error) {
        RemoteHonkAndFlashActionError.ERROR_CODE_1 -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerBe)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_3 -> UserfacingError.Specific(
            getAppString(R.string.stringResYd)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_4 -> UserfacingError.Specific(
            getAppString(R.string.stringResXd)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_5 -> UserfacingError.Specific(
            getAppString(R.string.stringResVd)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_6 -> UserfacingError.Specific(
            getAppString(R.string.stringResSd)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_7 -> UserfacingError.Specific(
            getAppString(R.string.stringResZd)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_8 -> UserfacingError.Specific(
            getAppString(R.string.stringResUd)
        )

        // errorCode9 and errorCode10 are grouped, so both show stringResWd.
        RemoteHonkAndFlashActionError.ERROR_CODE_9, RemoteHonkAndFlashActionError.ERROR_CODE_10 -> UserfacingError.Specific(
            getAppString(R.string.stringResWd)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_11 -> UserfacingError.Specific(
            getAppString(R.string.stringResTd)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_94 -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerCe)
        )

        RemoteHonkAndFlashActionError.ERROR_CODE_98 -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerAe)
        )

        // For example, errorCode12 matches this group and shows the shared stringResLowerD5
        // message rather than a specific one.
        RemoteHonkAndFlashActionError.ERROR_CODE_2,
        RemoteHonkAndFlashActionError.ERROR_CODE_12,
        RemoteHonkAndFlashActionError.ERROR_CODE_13,
        RemoteHonkAndFlashActionError.ERROR_CODE_14,
        RemoteHonkAndFlashActionError.ERROR_CODE_15,
        RemoteHonkAndFlashActionError.ERROR_CODE_95,
        RemoteHonkAndFlashActionError.ERROR_CODE_96,
        RemoteHonkAndFlashActionError.ERROR_CODE_97 -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerD5)
        )

        else -> UserfacingError.Specific(getAppString(R.string.stringResW3))
    }
}

/**
 * There is no else and no null branch, so error must be a non-null enum here. Every
 * RemoteDepartureTimeActionError constant needs a branch, or compilation fails. Only
 * FAILED_TIMEOUT gets its own text.
 */
fun PendingActionError.RDT.mapToUserfacingError(): UserfacingError {
    return when (error) {
        RemoteDepartureTimeActionError.FAILED_TIMEOUT -> UserfacingError.Specific(
            getAppString(R.string.stringResEf)
        )

        RemoteDepartureTimeActionError.FAILED_SYNC_ERROR,
        RemoteDepartureTimeActionError.FAILED_REJECTED,
        RemoteDepartureTimeActionError.FAILED_UNKNOWN,
        RemoteDepartureTimeActionError.UNKNOWN -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerD5)
        )

    }
}

/**
 * This switch must list every constant of RemotePretripClimatisationActionError, because it has no
 * else. Timeout, low battery, clamp 15 and no-fuel get dedicated messages, and the rest share
 * stringResLowerD5.
 */
fun PendingActionError.RPC.mapToUserfacingError(): UserfacingError {
    return when (error) {
        RemotePretripClimatisationActionError.FAILED_TIMEOUT -> {
            UserfacingError.Specific(getAppString(R.string.stringResLowerXf))
        }

        RemotePretripClimatisationActionError.FAILED_BATTERY_LOW -> {
            UserfacingError.Specific(getAppString(R.string.stringResLowerUf))
        }

        RemotePretripClimatisationActionError.FAILED_CLAMP_15 -> {
            UserfacingError.Specific(getAppString(R.string.stringResLowerVf))
        }

        RemotePretripClimatisationActionError.FAILED_NO_FUEL -> {
            UserfacingError.Specific(getAppString(R.string.stringResLowerWf))
        }

        RemotePretripClimatisationActionError.FAILED_CHARGE_PLUG,
        RemotePretripClimatisationActionError.FAILED_EXTERNAL_POWER,
        RemotePretripClimatisationActionError.FAILED_CONTROL_DEVICE,
        RemotePretripClimatisationActionError.FAILED_NOT_IN_PARKING_POSITION,
        RemotePretripClimatisationActionError.FAILED_SYNC_ERROR,
        RemotePretripClimatisationActionError.FAILED_CHARGING_HAS_PRIORITY,
        RemotePretripClimatisationActionError.FAILED_REJECTED,
        RemotePretripClimatisationActionError.FAILED_MAX_OPERATIONS,
        RemotePretripClimatisationActionError.UNKNOWN,
        RemotePretripClimatisationActionError.FAILED_POWER_REDUCTION,
        RemotePretripClimatisationActionError.FAILED_UNKNOWN,
        RemotePretripClimatisationActionError.FAILED_BATTERY_CONDITIONING_HAS_PRIORITY,
        RemotePretripClimatisationActionError.FAILED_BODY_SHELL -> {
            UserfacingError.Specific(getAppString(R.string.stringResLowerD5))
        }

        // NO_ERROR has to appear for the when to stay exhaustive. It produces a Specific built
        // from a literal instead of a string resource.
        RemotePretripClimatisationActionError.NO_ERROR -> {
            UserfacingError.Specific("")
        }
    }
}

/**
 * Switches on error, with no else, so every ChargeErrorCode constant must be covered here.
 * Eight codes get their own resource, and the remaining ones fall into the shared group below.
 */
fun PendingActionError.RBC.mapToUserfacingError(): UserfacingError {
    return when (error) {

        ChargeErrorCode.FAILED_PLUG_NOT_CONNECTED -> UserfacingError.Specific(
            getAppString(R.string.stringResOc)
        )

        ChargeErrorCode.FAILED_PLUG_AUTOLOCK -> UserfacingError.Specific(
            getAppString(R.string.stringResNc)
        )

        ChargeErrorCode.FAILED_NOT_IN_PARKING_POSITION -> UserfacingError.Specific(
            getAppString(R.string.stringResMc)
        )

        ChargeErrorCode.FAILED_CONSERVATION_CHARGING -> {
            UserfacingError.Specific(getAppString(R.string.stringResJc))
        }

        ChargeErrorCode.FAILED_TIMEOUT -> {
            UserfacingError.Specific(getAppString(R.string.stringResPc))
        }

        ChargeErrorCode.FAILED_CLAMP_15 -> {
            UserfacingError.Specific(getAppString(R.string.stringResIc))
        }

        ChargeErrorCode.FAILED_EXTERNAL_POWER -> {
            UserfacingError.Specific(getAppString(R.string.stringResLc))
        }

        ChargeErrorCode.FAILED_CONTROL_DEVICE -> {
            UserfacingError.Specific(getAppString(R.string.stringResKc))
        }

        // These errors share the generic message
        ChargeErrorCode.FAILED_REJECTED,
        ChargeErrorCode.FAILED_BATTERY_TEMPERATURE_TOO_LOW_AWC,
        ChargeErrorCode.FAILED_CHARGING_EXTERNAL_AWC,
        ChargeErrorCode.FAILED_CHARGING_INTERNAL_AWC,
        ChargeErrorCode.FAILED_BATTERY_TEMPERATURE_TOO_LOW,
        ChargeErrorCode.FAILED_EXT_POWER_AWC,
        ChargeErrorCode.FAILED_GENERAL_CONTROL_AWC,
        ChargeErrorCode.FAILED_BOTH_FLAPS_OPEN,
        ChargeErrorCode.FAILED_NO_PARKING_POS_AWC,
        ChargeErrorCode.FAILED_METAL_OBJECT_DETECTED_AWC,
        ChargeErrorCode.FAILED_SYNC_ERROR,
        ChargeErrorCode.FAILED_UNKNOWN -> {
            UserfacingError.Specific(getAppString(R.string.stringResLowerD5))
        }
    }
}

/**
 * An expression body. The trailing else sends any unlisted or newly added RAHErrors constant to
 * stringResLowerNc, the same message as the long group of listed errors. Listing that group
 * therefore changes nothing in the result today, but it keeps those codes mapped if the else
 * target changes.
 */
fun PendingActionError.RAH.mapToUserfacingError(): UserfacingError =
    when (error) {
        RAHService.RAHErrors.Rejected,
        RAHService.RAHErrors.ServerError,
        RAHService.RAHErrors.Timeout,
        RAHService.RAHErrors.UnknownFault,
        RAHService.RAHErrors.Expired,
        RAHService.RAHErrors.Cancelled,
        RAHService.RAHErrors.Conflict,
        RAHService.RAHErrors.NotSupported,
        RAHService.RAHErrors.InvalidRequest,
        RAHService.RAHErrors.InvalidVin,
        RAHService.RAHErrors.InvalidTimer,
        RAHService.RAHErrors.InvalidMode,
        RAHService.RAHErrors.LimitExceeded,
        RAHService.RAHErrors.Unreachable,
        RAHService.RAHErrors.TemperatureOutOfRange,
        RAHService.RAHErrors.NoPermission -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerNc)
        )

        // busy, vehicleLocked and notAvailable are the only heating errors with messages of their
        // own.
        RAHService.RAHErrors.Busy -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerOc)
        )

        // unknown is kept apart from the else fallback, so it does not get the stringResLowerNc
        // message. It gets a Specific built from a literal instead.
        RAHService.RAHErrors.Unknown -> UserfacingError.Specific("")

        RAHService.RAHErrors.VehicleLocked -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerPc)
        )

        RAHService.RAHErrors.NotAvailable -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerQc)
        )

        else -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerNc)
        )
    }

/**
 * The three VehicleError cases are singletons, matched by equality. The when has no else, so a new
 * VehicleError case must be added here before this compiles.
 */
fun PendingActionError.VehicleError.mapToUserfacingError(): UserfacingError {
    return when (this) {
        PendingActionError.VehicleError.VehicleNotReachable -> {
            UserfacingError.Specific(getAppString(R.string.stringResZ3))
        }

        PendingActionError.VehicleError.VehicleDoesNotRespond -> {
            UserfacingError.Specific(getAppString(R.string.stringResY3))
        }

        PendingActionError.VehicleError.Unknown -> {
            UserfacingError.Specific(getAppString(R.string.stringResW3))
        }
    }
}

fun PendingActionError.RLU.mapToUserfacingError(): UserfacingError {
    return when (error) {
        // error0 and error100 share one message. The trailing comma before the arrow is allowed
        // Kotlin syntax and does not add a condition.
        RLUService.RLUErrors.error0,
        RLUService.RLUErrors.error100,
        -> UserfacingError.Specific(getAppString(R.string.stringResCe))

        RLUService.RLUErrors.error2 -> UserfacingError.Specific(
            getAppString(R.string.stringResBe)
        )

        RLUService.RLUErrors.error8 -> UserfacingError.Specific(
            getAppString(R.string.stringResAe)
        )

        RLUService.RLUErrors.error9 -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerXe)
        )

        RLUService.RLUErrors.error10 -> UserfacingError.Specific(
            getAppString(R.string.stringResLowerZe)
        )

        // error999 (unknown fault) is handled before the else. It gets a literal message rather than the fallback
        // resource.
        RLUService.RLUErrors.error999 -> UserfacingError.Specific("")

        else -> UserfacingError.Specific(getAppString(R.string.stringResLowerYe))
    }
}
