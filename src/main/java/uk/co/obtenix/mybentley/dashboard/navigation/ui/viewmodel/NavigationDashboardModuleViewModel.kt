/*
 * Supplies the icon and two texts for the navigation dashboard card, each loaded from app
 * resources only on first access. Instances come only from the companion's create, which returns
 * null without a vehicle view model and does not use the user account argument. Visibility is
 * inherited from NoGreyServicesDashboardViewModel.
 */
package uk.co.obtenix.mybentley.dashboard.navigation.ui.viewmodel

import android.graphics.drawable.Drawable
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class NavigationDashboardModuleViewModel private constructor(
    vehicleViewModel: VehicleViewModel
) : NoGreyServicesDashboardViewModel(vehicleViewModel)
{
    companion object Initializer
    {
        fun create(vehicleViewModel: VehicleViewModel?, userAccountViewModel: UserAccountViewModel?): NavigationDashboardModuleViewModel? =
            vehicleViewModel?.let { NavigationDashboardModuleViewModel(it) }
    }
    
    val icon: Drawable by lazy {
        // Loaded through the application context with a null theme, so no activity theme is
        // applied to the drawable.
        ApplicationContextProvider.applicationContext.resources.getDrawable(R.drawable.navigation_dashboard_icon, null)
    }
    
    val title: String by lazy {
        getStringWithArgs(R.string.navigation_dashboard_title)
    }
    
    val subtitle: String by lazy {
        getStringWithArgs(R.string.navigation_dashboard_subtitle)
    }
}
