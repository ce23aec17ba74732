/*
 * Navigation target tied to one vehicle, identified by its VIN.
 */
package uk.co.obtenix.mybentley.common.domain

interface AppNavigationEventTargetWithVin : AppNavigationEventTarget {
    val vin: String
}
