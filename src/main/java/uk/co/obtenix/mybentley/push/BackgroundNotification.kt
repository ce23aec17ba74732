/*
 * A notification posted to the system tray, kept by its id so that it can be cancelled later.
 */
package uk.co.obtenix.mybentley.push

data class BackgroundNotification(val notificationId: Int)
