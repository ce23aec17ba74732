/*
 * Keeps the view model's pending action in step with the service's event stream.
 */
package uk.co.obtenix.mybentley.rhf.ui.viewmodel

import uk.co.obtenix.mybentley.rhf.data.RHFService

// Forwards every pending action emitted by the service to the view model.
internal suspend fun collectPendingActions(rhfService: RHFService, rhfViewModel: RHFViewModel) {
    // Suspends until the stream completes, and each event replaces the previous value.
    rhfService.events.collect { rhfViewModel.pendingAction.value = it }
}
