/*
 * Sealed set of reasons for a refresh, passed to Refreshable.refresh2. Only
 * UserInitiatedForVehicle carries data, an optional vin.
 */
package uk.co.obtenix.mybentley.util.loadables

/**
 * Provides the mechanism for a [Refreshable] component to know the reason that a refresh
 * was requested.
 */
sealed class RefreshTrigger {

    /**
     * The refresh was forced.
     */
    object Forced : RefreshTrigger()

    /**
     * The refresh was triggered automatically.
     */
    object Automatic : RefreshTrigger()

    /**
     * The refresh was triggered by some user action that may be related to a specific vehicle.
     */
    object UserInitiated : RefreshTrigger()

    /**
     * The refresh was triggered by some user action that is specific to a given vehicle
     */
    data class UserInitiatedForVehicle(val vin: String?) : RefreshTrigger()

    /**
     * The refresh was started by a background fetch.
     */
    object BackgroundFetch : RefreshTrigger()

    /**
     * Objects print their simple class name, such as Forced. This override is not final, so the
     * data class keeps its generated form, such as UserInitiatedForVehicle(vin=...).
     */
    override fun toString(): String = this::class.java.simpleName
}
