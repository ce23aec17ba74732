/*
 * Holds one composable lambda, built once, that draws the license overview icon, so every caller
 * reuses that same instance.
 */
package uk.co.obtenix.mybentley.license.ui

import androidx.compose.runtime.Composable
import de.ixmevex.compose.widgets.BentleyIcon
import uk.co.obtenix.mybentley.R

/**
 * Shared icon content for the license overview screen.
 */
internal object ComposableSingletonsLicenseOverviewFragment {
    val overviewIconLambda: @Composable (() -> Unit) = {
        BentleyIcon(id = R.drawable.ic_license_overview)
    }
}
