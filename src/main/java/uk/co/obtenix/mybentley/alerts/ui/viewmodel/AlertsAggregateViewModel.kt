/*
 * Gathers the alert pages for one vehicle into a single view model. It holds one view model each
 * for geofencing, speed, curfew and valet alerts, built from the services of one
 * AlertsAggregateService. The UI turns a page index into one of these with viewModelForPage, and
 * selectPage stores that choice in selectedViewModel, which starts on the speed page. Combined
 * flags are derived from the child view models' enabled, loading, error and tab states, and
 * refreshAllViewModels refreshes every child in one call.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.alerts.AlertAction
import uk.co.obtenix.mybentley.alerts.curfew.ui.viewmodel.CurfewAlertViewModel
import uk.co.obtenix.mybentley.alerts.data.AlertsAggregateService
import uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel.GeofencingViewModel
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertViewModel
import uk.co.obtenix.mybentley.alerts.ui.AlertsDetailsFragment.AlertPage
import uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel.ValetAlertViewModel
import uk.co.obtenix.mybentley.common.service.DefaultPendingActionRefreshableViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync
import uk.co.obtenix.mybentley.vehicle.Vehicle

class AlertsAggregateViewModel(
    vehicle: Vehicle,
    alertsAggregateService: AlertsAggregateService,
    navigationContext: NavigationContext,
) : DefaultPendingActionRefreshableViewModel<AlertsAggregateService, AlertAction
        >(vehicle, alertsAggregateService) {

    // The set is built from only the geofencing, speed and valet services' definitions.
    override val supportedServices
        get() = service.run { setOf(
            geofencingService.reportLoadable,
            speedAlertService.reportLoadable,
            valetAlertService.reportLoadable
        ) }

    val geofencingViewModel: GeofencingViewModel = GeofencingViewModel(
        vehicle,
        alertsAggregateService.geofencingService,
        navigationContext,
    )

    val speedAlertViewModel: SpeedAlertViewModel =
        SpeedAlertViewModel(vehicle, alertsAggregateService.speedAlertService)

    // Curfew alerts use the same speed alert service as speedAlertViewModel.
    val curfewAlertViewModel: CurfewAlertViewModel =
        CurfewAlertViewModel(vehicle, alertsAggregateService.speedAlertService)

    val valetAlertViewModel =
        ValetAlertViewModel(vehicle, alertsAggregateService.valetAlertService, navigationContext)

    // The cast gives the held value the common AlertsViewModel type, which viewModelForPage also
    // returns.
    val selectedViewModel = mutableBindableOf(speedAlertViewModel as AlertsViewModel<*, *, *>)

    // The page index is matched against AlertPage ordinals, and any index that matches none of
    // them falls back to speedAlertViewModel.
    fun viewModelForPage(page: Int): AlertsViewModel<*, *, *> = when (page) {
        AlertPage.VALET_ALERT_PAGE.ordinal -> valetAlertViewModel
        AlertPage.GEOFENCING_ALERT_PAGE.ordinal -> geofencingViewModel
        AlertPage.CURFEW_ALERT_PAGE.ordinal -> curfewAlertViewModel
        else -> speedAlertViewModel
    }

    fun refreshAllViewModels() {
        geofencingViewModel.refreshAsync(RefreshTrigger.UserInitiated)
        speedAlertViewModel.refreshAsync(RefreshTrigger.UserInitiated)
        curfewAlertViewModel.refreshAsync(RefreshTrigger.UserInitiated)
        valetAlertViewModel.refreshAsync(RefreshTrigger.UserInitiated)
    }

    val allDisabled = computedBindable(
        geofencingViewModel.isEnabled(),
        speedAlertViewModel.isEnabled(),
        valetAlertViewModel.isEnabled(),
    ) {
        // This is true only when none of the three view models is enabled, and curfew is not
        // consulted.
        !geofencingViewModel.isEnabled().value &&
                !speedAlertViewModel.isEnabled().value &&
                !valetAlertViewModel.isEnabled().value
    }

    val allInactive = computedBindable(
        geofencingViewModel.loadingState,
        speedAlertViewModel.loadingState,
        valetAlertViewModel.loadingState,
    ) {
        // This is true when no loadingState among the three is true.
        !geofencingViewModel.loadingState.value &&
                !speedAlertViewModel.loadingState.value &&
                !valetAlertViewModel.loadingState.value
    }

    val allHaveData = computedBindable(
        geofencingViewModel.loadingState,
        speedAlertViewModel.loadingState,
        valetAlertViewModel.loadingState,
    ) {
        // This is true only when all three view models currently hold a non-null errorState.
        geofencingViewModel.errorState.value != null &&
                speedAlertViewModel.errorState.value != null &&
                valetAlertViewModel.errorState.value != null
    }

    // Only the selected view model's tab state decides the result, which is whether that page can
    // add more definitions.
    val tabState = computedBindable(
            selectedViewModel,
            speedAlertViewModel.provideTabUiState(),
            geofencingViewModel.provideTabUiState(),
            valetAlertViewModel.provideTabUiState(),
            curfewAlertViewModel.provideTabUiState()

    ) { selectedViewModel.value.provideTabUiState().value.canAddMoreDefinitions }

    fun selectPage(page: Int) {
        // For example, AlertPage.GEOFENCING_ALERT_PAGE.ordinal selects geofencingViewModel, and an
        // unknown index selects the speed page.
        selectedViewModel.value = viewModelForPage(page)
    }
}
