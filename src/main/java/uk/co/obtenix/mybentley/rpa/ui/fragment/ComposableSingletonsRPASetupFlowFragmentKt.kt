/*
 * Keeps the setup-flow composable as a singleton: it shows RPAInformationScreen with true, plus a
 * callback that clears the first-start preference.
 */
package uk.co.obtenix.mybentley.rpa.ui.fragment

import androidx.compose.runtime.Composable
import uk.co.obtenix.mybentley.common.preferences.Preferences

object ComposableSingletonsRPASetupFlowFragmentKt {

    /**
     * RPA Setup flow content.
     * */
    val renderSetupFlow: @Composable () -> Unit = {
        RPAInformationScreen(true) {
            // Runs only when RPAInformationScreen invokes the trailing lambda, and writes the
            // shared preference value, so later reads see false.
            Preferences.rpaIsFirstStarted.value = false
        }
    }
}
