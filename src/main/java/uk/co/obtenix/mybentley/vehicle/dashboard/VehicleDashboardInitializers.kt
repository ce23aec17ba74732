/*
 * Gathers the module initializers for the vehicle dashboard. It has a fixed, ordered list of
 * initializers, one user-dependent greeting initializer, and a bindable that picks the add-vehicle
 * module. The list is built once, when the object is first accessed, so its demo-mode and region
 * checks are not rerun later. The add-vehicle choice is bound to
 * Preferences.selectedMarketCountry.
 */
package uk.co.obtenix.mybentley.vehicle.dashboard

import de.ixmevex.bindables.bindable
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.addvehicle.dashboard.ui.AddVehicleDashboardModule
import uk.co.obtenix.mybentley.addvehicle.dashboard.ui.AddVehicleInformationDashboardModule
import uk.co.obtenix.mybentley.clusterwarnings.ui.ClusterWarningsDashboardModule
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.dashboard.navigation.ui.NavigationDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.fpin.ui.FPinDashboardModule
import uk.co.obtenix.mybentley.greeting.ui.GreetingDashboardModule
import uk.co.obtenix.mybentley.pendingvalidation.ui.PendingValidationDashboardModule
import uk.co.obtenix.mybentley.primaryusenomination.ui.PrimaryUserNominationDashboardModule
import uk.co.obtenix.mybentley.rhf.ui.RHFDashboardModule
import uk.co.obtenix.mybentley.rlu.ui.RLUDashboardModule
import uk.co.obtenix.mybentley.spin.dashboard.ui.SPinDashboardModule
import uk.co.obtenix.mybentley.theftalarm.vts.ui.dashboard.VTSDashboardModule
import uk.co.obtenix.mybentley.theftalarm.vts.ui.dashboard.VTSDashboardModuleTriggered
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.vehicledetails.dashboard.VehicleInfoDashboardModule
import uk.co.obtenix.mybentley.vsr.ui.VSRDashboardModule

object VehicleDashboardInitializers {

    /**
     * listOfNotNull drops the nomination module when takeUnless returns null. In demo mode or in
     * South Korea this yields 11 initializers instead of 12, and the rest keep their relative
     * order.
     */
    val initializers =
        listOfNotNull<DashboardModule.Initializer>(
            PendingValidationDashboardModule,
            VehicleInfoDashboardModule,
            RHFDashboardModule,
            RLUDashboardModule,
            VTSDashboardModule,
            VTSDashboardModuleTriggered,
            SPinDashboardModule,
            PrimaryUserNominationDashboardModule.takeUnless {
                // The module is left out when either check is true. This is evaluated only when
                // the object initializes.
                BentleyApplication.isDemoMode || MarketRegionManager.isSouthKorea()
            },
            FPinDashboardModule,
            VSRDashboardModule,
            ClusterWarningsDashboardModule,
            NavigationDashboardModule
        )

    /**
     * The greeting initializer is kept apart from the list because its type is
     * UserDependantInitializer rather than Initializer.
     */
    val userDependantInitializer: DashboardModule.UserDependantInitializer = GreetingDashboardModule

    /**
     * The value comes from selectAddVehicleInitializer, which reads the market region through
     * MarketRegionManager.
     */
    val vehicleBindable = bindable(Preferences.selectedMarketCountry) {
        selectAddVehicleInitializer()
    }

    /**
     * South Korea gets AddVehicleInformationDashboardModule, and every other region gets
     * AddVehicleDashboardModule.
     */
    private fun selectAddVehicleInitializer(): DashboardModule.UserDependantInitializer =
        if (MarketRegionManager.isSouthKorea()) {
            AddVehicleInformationDashboardModule
        } else {
            AddVehicleDashboardModule
        }
}
