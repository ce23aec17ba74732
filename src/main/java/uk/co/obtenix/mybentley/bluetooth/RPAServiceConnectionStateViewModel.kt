/*
 * The Bluetooth connection state of one vehicle's remote park assist. It follows the RPA service's
 * status and the BLE service of the same view model. A device that is not on the list of
 * compatible devices cannot connect, and the introduction is asked for until remote parking has
 * been started once.
 */
package uk.co.obtenix.mybentley.bluetooth

import de.ixmevex.bindables.MutableBindable
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.rpa.RPABluetoothApp
import uk.co.obtenix.mybentley.rpa.ui.viewmodel.RPAViewModel

class RPAServiceConnectionStateViewModel(
    private val rpaViewModel: RPAViewModel,
) : BluetoothServiceConnectionStateViewModel<RPABluetoothApp>(rpaViewModel.service.bleService, rpaViewModel.service) {

    override val canConnect: Boolean
        get() = rpaViewModel.isRpaAvailable

    override val connectRequested: MutableBindable<Boolean> = Preferences.rpaIsFirstStarted

    val isRpaActive: Boolean
        get() = rpaViewModel.rpaActive
}
