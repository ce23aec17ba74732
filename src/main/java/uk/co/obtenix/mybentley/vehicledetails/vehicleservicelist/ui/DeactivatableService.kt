/*
 * Pairs a service's user-facing name with the view model that activates or deactivates it.
 */
package uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui

import uk.co.obtenix.mybentley.vehicledetails.vehicleservicelist.ui.viewmodel.DeactivatableServiceViewModel

data class DeactivatableService(
    val userFacingName: String,
    val viewModel: DeactivatableServiceViewModel
)
