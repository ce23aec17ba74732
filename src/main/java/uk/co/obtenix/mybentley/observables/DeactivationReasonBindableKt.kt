/*
 * Maps a DeactivationReason to an icon resource, a title and a description, each turned into a
 * string through toResourceString. All of these accept a nullable receiver, so null reaches the
 * else branch and gets the generic fallback. RoleStatus reasons delegate to the two role-status
 * properties, which branch again on the nested RoleStatusDisabledReasons value.
 */
package uk.co.obtenix.mybentley.observables

import android.content.Context
import de.ixmevex.bindables.Bindable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.common.service.rolesandrights.RoleStatusDisabledReasons
import uk.co.obtenix.mybentley.util.kotlin.toResourceString

/**
 * Spreads the dependency array into the vararg constructor so that callers can pass a prebuilt
 * array.
 */
fun newDeactivationReasonBindable(context: Context, vararg dependencies: Bindable, getter: () -> DeactivationReason?): DeactivationReasonBindable {
    return DeactivationReasonBindable(context, getter, *dependencies)
}

/**
 * Only LocalVehicleDisabled gets its own drawable; every other reason, and null, uses
 * R.drawable.O.
 */
val DeactivationReason?.iconRes: Int
    get() {
        return when (this) {
            is DeactivationReason.LocalVehicleDisabled -> R.drawable.E0
            else -> R.drawable.O
        }
    }

/**
 * InitiallyDisabled, DisabledByFleetAdmin, NotConfigured, Unknown and null all share the
 * stringResBm title with the else branch, so a new subtype without its own branch also shows that
 * title.
 */
val DeactivationReason?.userfacingTitle: String
    get() {
        return when (this) {
            is DeactivationReason.Deactivated -> R.string.stringResLowerXm.toResourceString()
            is DeactivationReason.LocalVehicleDisabled -> R.string.stringResLowerZm.toResourceString()
            is DeactivationReason.NoActiveLicense -> R.string.stringResAm.toResourceString()
            is DeactivationReason.PrimaryUserNotVerified -> R.string.stringResCm.toResourceString()
            is DeactivationReason.TermsAndConditionsNotAccepted -> R.string.stringResHm.toResourceString()
            is DeactivationReason.InsufficientPermissions -> R.string.stringResLowerYm.toResourceString()
            is DeactivationReason.SwitchedOff -> R.string.stringResGm.toResourceString()
            is DeactivationReason.InitiallyDisabled -> R.string.stringResBm.toResourceString()
            is DeactivationReason.DisabledByFleetAdmin -> R.string.stringResBm.toResourceString()
            is DeactivationReason.NotConfigured -> R.string.stringResBm.toResourceString()
            is DeactivationReason.RoleStatus -> this.roleStatusUserfacingTitle
            else -> R.string.stringResBm.toResourceString()
        }
    }

/**
 * Unlike the title mapping, NotConfigured has its own text here, while Unknown,
 * DisabledByFleetAdmin and the fallback share stringResLowerRm.
 */
val DeactivationReason?.userfacingString: String
    get() {
        return when (this) {
            is DeactivationReason.NoActiveLicense -> R.string.stringResLowerQm.toResourceString()
            is DeactivationReason.PrimaryUserNotVerified -> R.string.stringResLowerTm.toResourceString()
            is DeactivationReason.TermsAndConditionsNotAccepted -> R.string.stringResJm.toResourceString()
            is DeactivationReason.SwitchedOff -> R.string.stringResIm.toResourceString()
            is DeactivationReason.Deactivated -> R.string.stringResLowerMm.toResourceString()
            is DeactivationReason.LocalVehicleDisabled -> R.string.stringResLowerPm.toResourceString()
            is DeactivationReason.InsufficientPermissions -> R.string.stringResLowerOm.toResourceString()
            is DeactivationReason.RoleStatus -> this.roleStatusUserfacingString
            is DeactivationReason.InitiallyDisabled -> R.string.stringResLowerNm.toResourceString()
            is DeactivationReason.Unknown -> R.string.stringResLowerRm.toResourceString()
            is DeactivationReason.DisabledByFleetAdmin -> R.string.stringResLowerRm.toResourceString()
            is DeactivationReason.NotConfigured -> R.string.stringResLowerSm.toResourceString()
            else -> R.string.stringResLowerRm.toResourceString()
        }
    }

/**
 * Three role-status reasons have their own title; any other nested reason falls back to the same
 * stringResBm title as the generic case.
 */
val DeactivationReason.RoleStatus.roleStatusUserfacingTitle: String
    get() {
        return when (this.specificReason) {
            is RoleStatusDisabledReasons.DisabledHMIPrimaryUser -> R.string.stringResDm.toResourceString()
            is RoleStatusDisabledReasons.DisabledSPINPrimaryUser -> R.string.stringResFm.toResourceString()
            is RoleStatusDisabledReasons.DisabledPuSPINReset -> R.string.stringResEm.toResourceString()
            else -> R.string.stringResBm.toResourceString()
        }
    }

/**
 * Mirrors the title mapping for the description: the three known nested reasons get their own
 * strings and the rest share the generic stringResLowerRm text.
 */
val DeactivationReason.RoleStatus.roleStatusUserfacingString: String
    get() {
        return when (this.specificReason) {
            is RoleStatusDisabledReasons.DisabledHMIPrimaryUser -> R.string.stringResLowerUm.toResourceString()
            is RoleStatusDisabledReasons.DisabledSPINPrimaryUser -> R.string.stringResLowerWm.toResourceString()
            is RoleStatusDisabledReasons.DisabledPuSPINReset -> R.string.stringResLowerVm.toResourceString()
            else -> R.string.stringResLowerRm.toResourceString()
        }
    }
