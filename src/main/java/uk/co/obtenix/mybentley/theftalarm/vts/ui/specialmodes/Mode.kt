/*
 * Maps between the three modes the screen shows and the vehicle-tracking library's
 * SpecialMode.Mode enum, and supplies each mode's title and description from string resources. The
 * two conversions are exact inverses, so fromSpecialMode(m).toSpecialMode() always returns m.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.specialmodes

import technology.cariad.cat.mbb.vehicletracking.SpecialMode

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString

sealed class Mode {
    /**
     * Each read of this getter, and of the description getter, looks the string up again rather
     * than caching it.
     */
    val title: String
        get() = when (this) {
            is Garage -> getAppString(R.string.mp)
            is Transport -> getAppString(R.string.tp)
            is Deactivation -> getAppString(R.string.gp)
        }
    val description: String
        get() = when (this) {
            is Garage -> getAppString(R.string.np)
            is Transport -> getAppString(R.string.up)
            is Deactivation -> getAppString(R.string.hp)
        }

    fun toSpecialMode(): SpecialMode.Mode = when (this) {
        Garage -> SpecialMode.Mode.GARAGE
        Transport -> SpecialMode.Mode.TRANSPORT
        // Deactivation pairs with FORCED_DISARM, and both conversion directions use the same
        // pairing.
        Deactivation -> SpecialMode.Mode.FORCED_DISARM
    }

    companion object {
        fun fromSpecialMode(specialMode: SpecialMode.Mode): Mode = when (specialMode) {
            SpecialMode.Mode.GARAGE -> Garage
            SpecialMode.Mode.TRANSPORT -> Transport
            SpecialMode.Mode.FORCED_DISARM -> Deactivation
        }
    }

    object Garage : Mode()
    object Transport : Mode()
    object Deactivation : Mode()
}
