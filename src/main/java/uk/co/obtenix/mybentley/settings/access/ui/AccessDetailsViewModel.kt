/*
 * Builds the rows for an access settings screen, one PermissionItem per runtime permission. Each
 * row pairs a manifest permission string with its title and description resources and the matching
 * bindable from Permissions. A fresh list is built on every call. Rows always come in a fixed
 * order: location, calendar, contacts, then notifications.
 */
package uk.co.obtenix.mybentley.settings.access.ui

import android.Manifest
import android.app.Activity
import android.os.Build
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.permissions.Permissions

class AccessDetailsViewModel : AndroidViewModel() {

    /**
     * The activity is passed into every item so each one can later resolve whether a denied
     * permission is blocked.
     */
    fun buildPermissionItems(activity: Activity): List<PermissionItem> = buildList {
        add(
            PermissionItem(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.access_location_title,
                R.string.access_location_description,
                Permissions.fineLocation
            )
        )
        add(
            PermissionItem(
                activity,
                Manifest.permission.READ_CALENDAR,
                R.string.access_calendar_title,
                R.string.access_calendar_description,
                Permissions.calendar
            )
        )
        add(
            PermissionItem(
                activity,
                Manifest.permission.READ_CONTACTS,
                R.string.access_contacts_title,
                R.string.access_contacts_description,
                Permissions.contacts
            )
        )
        // Notification permission only exists from Android 13 (API 33) on
        if (Build.VERSION.SDK_INT >= 33) {
            // On devices below API 33 the list has three rows instead of four.
            add(
                PermissionItem(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS,
                    R.string.access_notifications_title,
                    R.string.access_notifications_description,
                    Permissions.notifications
                )
            )
        }
    }
}
