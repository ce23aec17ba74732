/*
 * Mirrors a nullable interruption error into the shared banner stack and owns at most one banner
 * for it. A remembered pair records which error the shown banner was built from. Each run of the
 * effect can then remove exactly that banner, not whatever sits on top of the stack.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import de.ixmevex.bentleyui.theme.BentleyTheme
import technology.cariad.cat.remoteparkassist.bentleyplugin.LocalTranslator
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.BentleyRpaBanner
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.LocalBannerStackState
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.createInterruptionBanner
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError

@Composable
fun ManageVehicleStatusErrorBanner(
    interruptionError: InterruptionError?
) {
    val localBannerStackState = LocalBannerStackState.current
    val theme = BentleyTheme.colors
    val translator = LocalTranslator.current
    // Null while no error banner is owned; only the effect below writes it.
    val errorBannerPair = remember { mutableStateOf<Pair<InterruptionError, BentleyRpaBanner>?>(null) }

    // Runs on each change of interruptionError and handles three cases. Null removes the owned
    // banner and clears the pair. A stored pair with a different error swaps banners: stored A and
    // new B removes A's banner and shows one built from B. No stored pair builds and shows the
    // first banner. An error equal to the stored one by equals changes nothing.
    LaunchedEffect(interruptionError) {
        val storedPair = errorBannerPair.value
        if (interruptionError == null) {
            val bannerToRemove = errorBannerPair.value?.second
            if (bannerToRemove != null) {
                localBannerStackState.removeBanner(bannerToRemove)
            }
            errorBannerPair.value = null
        } else if (storedPair != null) {
            val storedError = storedPair.first
            val oldBanner = storedPair.second
            if (storedError != interruptionError) {
                // The old banner is removed before the new one is shown, so the stack never holds
                // both. The pair is updated before showBanner, so the state already names the
                // banner being shown.
                localBannerStackState.removeBanner(oldBanner)
                val newBanner = interruptionError.createInterruptionBanner(theme = theme, translator = translator)
                errorBannerPair.value = interruptionError to newBanner
                localBannerStackState.showBanner(newBanner)
            }
        } else {
            val newBanner = interruptionError.createInterruptionBanner(theme = theme, translator = translator)
            errorBannerPair.value = interruptionError to newBanner
            localBannerStackState.showBanner(newBanner)
        }
    }
}
