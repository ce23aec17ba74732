/*
 * Tells the user which vehicles the car finder found no points of interest for. It reads the
 * current service report and drops managers still on their first load. It keeps the managers whose
 * point list is empty and turns their vehicle display names into one banner message. The banner
 * goes to the given presenter in the navigation banner group.
 */
package uk.co.obtenix.mybentley.navigation.carfinder.domain

import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.carfinder.data.CarFinderServicePOIManager
import uk.co.obtenix.mybentley.ui.banner.presentInformation
import uk.co.obtenix.mybentley.util.kotlin.getQuantityStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.joinWithConjunction

internal fun NavigationContext.showCarFinderNotification(uiPresenting: UIPresenting?) {
    val serviceViewModels = carFinderManager.serviceReport.value

    // Skip managers that are still loading and have not loaded anything yet
    val serviceViewModelsLoaded: List<CarFinderServicePOIManager> = serviceViewModels
        .filter { serviceViewModel: CarFinderServicePOIManager ->
            !serviceViewModel.isLoading || !serviceViewModel.isNotYetLoaded
        }

    // Only the managers kept above count here, so a vehicle whose first load is still running is
    // never reported. For example, with two loaded vehicles where only the second has no points,
    // this yields just the second vehicle's name.
    val vehicleNames: List<String> = serviceViewModelsLoaded
        .filter { serviceViewModel: CarFinderServicePOIManager -> serviceViewModel.pois.value.isEmpty() }
        .map { serviceViewModel: CarFinderServicePOIManager -> serviceViewModel.vehicle.displayName }

    // With no empty vehicles nothing is logged or shown.
    if (vehicleNames.isNotEmpty()) {
        L.logDebug { "showCarFinderNotification: for vehicles $vehicleNames" }
        val title: String = getStringWithArgs(R.string.car_finder_notification_title, context = context)
        val vehicleNamesMessage: String = vehicleNames.joinWithConjunction(useSystemLocale = true)
        // The plural form is picked from the number of vehicles, while the joined names fill the
        // message argument.
        val message: String = getQuantityStringWithArgs(
            R.plurals.car_finder_notification_message,
            vehicleNames.size,
            vehicleNamesMessage,
            context = context
        )
        // A null presenter skips the banner, but the debug log above has already been written.
        uiPresenting?.presentInformation(
            message = message,
            title = title,
            group = BannerGroup.NAVIGATION
        )
    }
}
