package uk.co.obtenix.mybentley.common.service.rolesandrights

/**
 * Represents possible reasons for the role status being disabled.
 */
sealed class RoleStatusDisabledReasons {
    /** HMI Primary User is disabled. */
    data object DisabledHMIPrimaryUser : RoleStatusDisabledReasons()

    /** HMI Secondary User is disabled. */
    data object DisabledHMISecondaryUser : RoleStatusDisabledReasons()

    /** SPIN Primary User is disabled. */
    data object DisabledSPINPrimaryUser : RoleStatusDisabledReasons()

    /** SPIN Primary User PIN has been reset. */
    data object DisabledPuSPINReset : RoleStatusDisabledReasons()

    /** SPIN Secondary User is disabled. */
    data object DisabledSPINSecondaryUser : RoleStatusDisabledReasons()
}
