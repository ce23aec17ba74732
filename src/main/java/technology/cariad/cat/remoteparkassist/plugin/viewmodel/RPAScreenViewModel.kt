/*
 * What every park-assist screen's view model offers: which controller it shows, whether the screen
 * may be closed now, and closing the park-assist module.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

import kotlinx.coroutines.flow.StateFlow

interface RPAScreenViewModel {
    val viewModelControllerHashCode: Int
    val isClosable: StateFlow<Boolean>

    fun closeRPAModule()
}
