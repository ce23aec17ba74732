/*
 * Builds a MapViewViewModel for the given NavigationContext, returning a new instance on every
 * call.
 */
package uk.co.obtenix.mybentley.navigation.map.domain

import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel

object MapViewViewModelFactory {
    fun createViewModel(navigationContext: NavigationContext): MapViewViewModel =
        MapViewViewModel(navigationContext)
}
