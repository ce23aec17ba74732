/*
 * One Android permission step of the onboarding: the texts and image of its screen, and the
 * user's answer, which completes the step whatever it was.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import android.content.pm.PackageManager
import uk.co.obtenix.mybentley.R

/**
 * Holds one permission step and the callback that finishes it; the texts and icon come from
 * PermissionView.create.
 */
class PermissionViewModel(
    private val permission: PermissionsViewModel.Permission,
    private val onCompleted: () -> Unit,
) {
    enum class UserResponse {
        ACCEPTED,
        DENIED,
        ;

        companion object {
            /**
             * Only PERMISSION_GRANTED maps to ACCEPTED; any other grant result maps to DENIED.
             */
            fun fromInt(grantResult: Int): UserResponse =
                if (grantResult == PackageManager.PERMISSION_GRANTED) ACCEPTED else DENIED
        }
    }

    class PermissionView(
        @StringRes val titleRes: Int,
        @StringRes val descriptionRes: Int,
        @StringRes val footerRes: Int,
        @DrawableRes val iconRes: Int,
    ) {
        companion object {
            /**
             * CONTACTS, CALENDAR and LOCATION have their own resources; NOTIFICATION, MAPS_CONSENT
             * and ANALYTICS all reach the else branch and get the notification texts and icon.
             */
            fun create(permission: PermissionsViewModel.Permission): PermissionView = when (permission) {
                PermissionsViewModel.Permission.CONTACTS -> PermissionView(
                    R.string.permission_contacts_title, R.string.permission_contacts_description,
                    R.string.permission_contacts_footer, R.drawable.permission_contacts_icon)
                PermissionsViewModel.Permission.CALENDAR -> PermissionView(
                    R.string.permission_calendar_title, R.string.permission_calendar_description,
                    R.string.permission_calendar_footer, R.drawable.permission_calendar_icon)
                PermissionsViewModel.Permission.LOCATION -> PermissionView(
                    R.string.permission_location_title, R.string.permission_location_description,
                    R.string.permission_location_footer, R.drawable.permission_location_icon)
                else -> PermissionView(
                    R.string.permission_notification_title, R.string.permission_notification_description,
                    R.string.permission_notification_footer, R.drawable.permission_notification_icon)
            }
        }
    }

    fun permission(): PermissionsViewModel.Permission = permission

    /**
     * Each call runs onCompleted, so calling it twice completes the step twice.
     */
    fun respond(response: UserResponse) {
        onCompleted()
    }
}
