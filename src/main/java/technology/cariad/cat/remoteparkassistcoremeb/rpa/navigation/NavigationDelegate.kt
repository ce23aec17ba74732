package technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation

import technology.cariad.cat.remoteparkassistcoremeb.rpa.viewmodel.RPAViewModelController

/**
 * This is your means to know when the state of the RPA control has changed and you should update the
 * screen state. If your updates need to be placed onto the Android main thread, don't forget to use
 * runOnUiThread or similar.
 */
interface NavigationDelegate {

    /**
     * Called when the screen to show has changed.
     * It sends back a class that encapsulates the current state of the RPA control.
     *
     * This might be called more often than expected. Consider the state to have changed whenever you call.
     */
    fun navigateTo(viewModelController: RPAViewModelController)
}
