/*
 * Closed set of alert screens a navigation target can lead to.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class AlertsTarget : AppNavigationEventTarget {
    class Geofencing : AlertsTarget()
    class ValetAlert : AlertsTarget()
    class SpeedAlert : AlertsTarget()
}
