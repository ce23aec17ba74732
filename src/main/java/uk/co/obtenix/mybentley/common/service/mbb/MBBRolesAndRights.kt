/*
 * Maps the roles-and-rights data of an OperationList service to a single DeactivationReason.
 * deactivationReason is the entry point. For a disabled service it sorts the disabled reasons by
 * disabledReasonOrder and converts the highest-priority one with serviceDeactivationReason,
 * falling back to roleStatusDeactivationReason. For an enabled service it only checks whether key
 * operation is allowed. For LOCAL_VEHICLE_DISABLED, privacy groups are translated by
 * toLocalVehicleDisabledReason, and isActiveParameter decides whether they count.
 */
package uk.co.obtenix.mybentley.common.service.mbb

import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.mbb.rolesandrights.PrivacyGroup
import technology.cariad.cat.mbb.rolesandrights.ServiceId

import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.common.service.rolesandrights.LocalVehicleDisabledReason
import uk.co.obtenix.mybentley.common.service.rolesandrights.RoleStatusDisabledReasons
import uk.co.obtenix.mybentley.vehicle.privacyMode
import uk.co.obtenix.mybentley.vehicle.shape

/**
 * Priority of disabled reasons, highest first. A reason's position in this list is the sort key
 * used by sortByDisabledOrder.
 */
val disabledReasonOrder: List<OperationList.Service.Status.Disabled.Reason> = listOf(
    OperationList.Service.Status.Disabled.Reason.TERMS_AND_CONDITIONS_NOT_ACCEPTED,
    OperationList.Service.Status.Disabled.Reason.DISABLED_BY_FLEET_ADMIN,
    OperationList.Service.Status.Disabled.Reason.PRIMARY_USER_NOT_VERIFIED,
    OperationList.Service.Status.Disabled.Reason.NO_ACTIVE_LICENSE,
    OperationList.Service.Status.Disabled.Reason.INITIALLY_DISABLED,
    OperationList.Service.Status.Disabled.Reason.DEACTIVATED,
    OperationList.Service.Status.Disabled.Reason.LOCAL_VEHICLE_DISABLED,
    OperationList.Service.Status.Disabled.Reason.SWITCHED_OFF,
    OperationList.Service.Status.Disabled.Reason.NOT_CONFIGURED
)

/**
 * Sorts the contained reasons with regards to the [disabledReasonOrder].
 */
fun List<OperationList.Service.Status.Disabled.Reason>.sortByDisabledOrder(): List<OperationList.Service.Status.Disabled.Reason> {
    // Reasons missing from disabledReasonOrder get index -1 and sort before all listed ones.
    // sortedWith is stable, so duplicates keep their relative order. Example: [SWITCHED_OFF,
    // NO_ACTIVE_LICENSE] has keys 7 and 3 and becomes [NO_ACTIVE_LICENSE, SWITCHED_OFF].
    return this.sortedWith(kotlin.comparisons.compareBy { disabledReasonOrder.indexOf(it) })
}

fun PrivacyGroup.toLocalVehicleDisabledReason(): LocalVehicleDisabledReason? {
    // The when has no else branch, so it must cover every PrivacyGroup. Only the three personal or
    // pseudonymous groups map to a reason, and DormantService is never produced here.
    return when (this) {
        PrivacyGroup.DORMANT_SERVICE -> null
        PrivacyGroup.PERSONAL_VEHICLE -> null
        PrivacyGroup.PERSONAL_USER -> LocalVehicleDisabledReason.PersonalUser
        PrivacyGroup.PERSONAL_GPS -> LocalVehicleDisabledReason.PersonalGPS
        PrivacyGroup.PSEUDONYMOUS_GPS -> LocalVehicleDisabledReason.PseudonymousGPS
        PrivacyGroup.ANONYMOUS_DATA -> null
        PrivacyGroup.ANONYMOUS_DATA_NO_GPS -> null
    }
}

fun OperationList.RoleStatus.roleStatusDeactivationReason(
    userRole: OperationList.UserRole?,
): DeactivationReason {
    // DISABLED_HMI and DISABLED_SPIN need a primary or secondary user role, so a null role falls
    // through to Unknown. DISABLED_PU_SPIN_RESET applies whatever the role is.
    return when {
        this == OperationList.RoleStatus.DISABLED_HMI && userRole == OperationList.UserRole.PRIMARY_USER -> {
            DeactivationReason.RoleStatus(RoleStatusDisabledReasons.DisabledHMIPrimaryUser)
        }

        this == OperationList.RoleStatus.DISABLED_HMI && userRole == OperationList.UserRole.SECONDARY_USER -> {
            DeactivationReason.RoleStatus(RoleStatusDisabledReasons.DisabledHMISecondaryUser)
        }

        this == OperationList.RoleStatus.DISABLED_SPIN && userRole == OperationList.UserRole.PRIMARY_USER -> {
            DeactivationReason.RoleStatus(RoleStatusDisabledReasons.DisabledSPINPrimaryUser)
        }

        this == OperationList.RoleStatus.DISABLED_SPIN && userRole == OperationList.UserRole.SECONDARY_USER -> {
            DeactivationReason.RoleStatus(RoleStatusDisabledReasons.DisabledSPINSecondaryUser)
        }

        this == OperationList.RoleStatus.DISABLED_PU_SPIN_RESET -> {
            DeactivationReason.RoleStatus(RoleStatusDisabledReasons.DisabledPuSPINReset)
        }

        else -> DeactivationReason.Unknown
    }
}


fun OperationList.Service.Status.Disabled.Reason.serviceDeactivationReason(
    serviceDisabledPrivacyGroups: Set<PrivacyGroup>?,
    roleStatus: OperationList.RoleStatus?,
    userRole: OperationList.UserRole?,
    operationList: OperationList?,
): DeactivationReason {
    // Branch order sets priority: the first three reasons take precedence over the role status
    // checked below them. A DISABLED_SPIN role status is never considered in this function.
    return when {
        this == OperationList.Service.Status.Disabled.Reason.TERMS_AND_CONDITIONS_NOT_ACCEPTED -> {
            DeactivationReason.TermsAndConditionsNotAccepted
        }

        this == OperationList.Service.Status.Disabled.Reason.DISABLED_BY_FLEET_ADMIN -> {
            DeactivationReason.DisabledByFleetAdmin
        }

        this == OperationList.Service.Status.Disabled.Reason.PRIMARY_USER_NOT_VERIFIED -> {
            DeactivationReason.PrimaryUserNotVerified
        }

        // A role status disabled via HMI applies whatever the remaining service reason is
        (roleStatus == OperationList.RoleStatus.DISABLED_HMI)
            && (userRole == OperationList.UserRole.PRIMARY_USER) -> {
            DeactivationReason.RoleStatus(RoleStatusDisabledReasons.DisabledHMIPrimaryUser)
        }

        (roleStatus == OperationList.RoleStatus.DISABLED_HMI)
            && (userRole == OperationList.UserRole.SECONDARY_USER) -> {
            DeactivationReason.RoleStatus(RoleStatusDisabledReasons.DisabledHMISecondaryUser)
        }

        this == OperationList.Service.Status.Disabled.Reason.NO_ACTIVE_LICENSE -> {
            DeactivationReason.NoActiveLicense
        }

        this == OperationList.Service.Status.Disabled.Reason.INITIALLY_DISABLED -> {
            DeactivationReason.InitiallyDisabled
        }

        this == OperationList.Service.Status.Disabled.Reason.DEACTIVATED -> {
            DeactivationReason.Deactivated
        }

        this == OperationList.Service.Status.Disabled.Reason.LOCAL_VEHICLE_DISABLED -> {
            // the privacy mode parameter decides whether the disabled privacy groups are considered
            val privacyParameter = operationList?.getService(ServiceId.privacyMode())?.findParameter(ParameterId.shape())
            DeactivationReason.LocalVehicleDisabled(
                if (privacyParameter != null && privacyParameter.isActiveParameter()) {
                    listOf(
                        LocalVehicleDisabledReason.PersonalUser,
                        LocalVehicleDisabledReason.PseudonymousGPS,
                        LocalVehicleDisabledReason.PersonalGPS,
                    ).firstOrNull { reason -> reason in
                        serviceDisabledPrivacyGroups?.map { it.toLocalVehicleDisabledReason() }
                            ?: emptyList()
                    }
                } else {
                    // Reached when operationList is null, either lookup yields null, or the
                    // parameter is not active.
                    LocalVehicleDisabledReason.DormantService
                }
            )
        }

        this == OperationList.Service.Status.Disabled.Reason.SWITCHED_OFF -> {
            DeactivationReason.SwitchedOff
        }

        this == OperationList.Service.Status.Disabled.Reason.NOT_CONFIGURED -> {
            DeactivationReason.NotConfigured
        }

        else -> {
            DeactivationReason.Unknown
        }
    }
}

fun OperationList.Service.Parameter.isActiveParameter(): Boolean {
    // Only a value of exactly 2 counts as active; a null value gives false.
    return value?.toInt() == 2
}

/**
 * True only when the service status is not Disabled and key operation is allowed. Both checks
 * return false, so their order does not change the result.
 */
fun OperationList.Service.isOperational(keyOperationAllowed: Boolean): Boolean {
    if (status is OperationList.Service.Status.Disabled) {
        return false
    }
    if (!keyOperationAllowed) {
        return false
    }
    return true
}


fun OperationList.Service.deactivationReason(
    disabledPrivacyGroups: Set<PrivacyGroup>?,
    operationList: OperationList?,
    keyOperationAllowed: Boolean
): DeactivationReason? {
    val serviceStatus = this.status
    // A disabled service is explained through its reasons; keyOperationAllowed is consulted only
    // when the service is not disabled.
    if (serviceStatus is OperationList.Service.Status.Disabled) {
        val roleStatus = operationList?.roleStatus
        val userRole = operationList?.userRole

        val disabledReasons = serviceStatus.reasons?.sortByDisabledOrder()

        // Only the highest-priority reason after sorting is converted; a null or empty reason list
        // leaves this null.
        val specificReason = disabledReasons?.firstOrNull()
            ?.serviceDeactivationReason(disabledPrivacyGroups, roleStatus, userRole, operationList)

        val generalReason = roleStatus?.roleStatusDeactivationReason(userRole)

        // serviceDeactivationReason never returns null, so the role-status fallback applies only
        // when there are no reasons. The result is null if no role status is available either.
        val deactivationReason = specificReason ?: generalReason
        L.logDebug {
            "deactivationReason(): The service '${id}' is disabled because of the reason " +
                "'$deactivationReason'."
        }
        return deactivationReason
    } else {
        if (!keyOperationAllowed) {
            L.logDebug {
                "deactivationReason(): The service '${id}' is disabled because the key " +
                    "operation is not allowed."
            }
            return DeactivationReason.InsufficientPermissions
        }
        // Null means the service is enabled and operable.
        return null
    }
}
