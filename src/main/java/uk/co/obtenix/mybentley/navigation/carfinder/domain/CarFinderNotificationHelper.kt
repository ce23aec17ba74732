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
import uk.co.obtenix.mybentley.common.formatter.StringFormatter
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.carfinder.data.CarFinderServicePOIManager
import uk.co.obtenix.mybentley.ui.banner.presentInformation
import uk.co.obtenix.mybentley.util.kotlin.getQuantityString
import uk.co.obtenix.mybentley.util.kotlin.getStringWithContext

internal fun NavigationContext.showCarFinderNotification(uiPresenting: UIPresenting?) {
    val serviceViewModels = carFinderManager.managersFlow.value

    // Skip managers that are still loading or have not loaded anything yet
    val serviceViewModelsLoaded: List<CarFinderServicePOIManager> = serviceViewModels
        .filter { serviceViewModel: CarFinderServicePOIManager ->
            !serviceViewModel.isLoading && !serviceViewModel.isNotYetLoaded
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
        val title: String = getStringWithContext(R.string.car_finder_notification_title, context)
        val vehicleNamesMessage: String = StringFormatter.joinCollection(vehicleNames)
        // The plural form is picked from the number of vehicles, while the joined names fill the
        // message argument.
        val message: String = getQuantityString(
            R.plurals.car_finder_notification_message,
            context,
            vehicleNamesMessage,
            quantity = vehicleNames.size
        )
        // A null presenter skips the banner, but the debug log above has already been written.
        uiPresenting?.presentInformation(
            message = message,
            title = title,
            group = BannerGroup.NAVIGATION
        )
    }
}
