package uk.co.obtenix.mybentley.dashboard.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule

/**
 * A dashboard module that draws itself with Compose through Content instead of an inflated view.
 */
interface ComposeDashboardModule : DashboardModule
{
    @Composable
    fun Content(modifier: Modifier)
}
