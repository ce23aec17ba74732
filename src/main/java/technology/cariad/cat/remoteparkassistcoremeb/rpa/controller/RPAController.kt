/*
 * Base of the per-screen controllers: the screen it stands for, and the calls every screen offers.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.controller

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.Screen

interface RPAController {
    val representingScreen: Screen

    fun closeScreen()
    fun onAppear()
    fun onDisappear()
}
