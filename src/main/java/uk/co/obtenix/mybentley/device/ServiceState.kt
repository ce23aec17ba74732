/*
 * A sealed set of three singleton states, so a when over ServiceState can be exhaustive.
 */
package uk.co.obtenix.mybentley.device

sealed class ServiceState {

    object Disabled : ServiceState()
    object Enabled : ServiceState()

    object NotSupported : ServiceState()
}
