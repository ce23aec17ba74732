/*
 * One range of the vehicle (combined, combustion, electric or natural gas): its fill level in
 * percent, its remaining distance and that distance formatted, with the kind's title and icon.
 * The extension members on VSRRangeViewModel.Kind map each range kind to its localized title and
 * its drawable icon. Both when expressions are exhaustive with no else branch, so a new Kind will
 * not compile until it gets entries here.
 */
package uk.co.obtenix.mybentley.vsr.ui.viewmodel

import android.content.Context
import android.graphics.drawable.Drawable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.observables.ObservableDistance
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRRangeViewModel.Kind

class VSRRangeViewModel(
    val kind: Kind,
    val level: ValueBindable<Int?>,
    val distance: ValueBindable<DistanceMeasurement?>,
) {
    enum class Kind { COMBINED, COMBUSTION, ELECTRIC, NATURAL_GAS }

    val title: String get() = kind.localizedTitle

    val icon: Drawable get() = kind.kindIcon(ApplicationContextProvider.applicationContext)

    /** Formats the distance; it tells of a change of the unit preference, so range follows both. */
    private val formattedDistance = ObservableDistance(49)

    val range: ValueBindable<String?> = computedBindable(distance, formattedDistance) {
        formattedDistance.apply { rawValue = distance.value }.getFormattedText()
    }
}

val Kind.localizedTitle: String
    get() = when (this) {
        Kind.COMBINED -> localizedString(R.string.vsr_range_combined)
        Kind.COMBUSTION -> localizedString(R.string.vsr_range_combustion)
        Kind.ELECTRIC -> localizedString(R.string.vsr_range_electric)
        Kind.NATURAL_GAS -> localizedString(R.string.vsr_range_natural_gas)
    }

/**
 * The drawable is loaded with a null theme, so no theme attributes are applied to it.
 */
fun Kind.kindIcon(context: Context): Drawable =
    when (this) {
        Kind.COMBINED -> context.resources.getDrawable(R.drawable.drawableCombined, null)
        Kind.COMBUSTION -> context.resources.getDrawable(R.drawable.drawableCombustion, null)
        Kind.ELECTRIC -> context.resources.getDrawable(R.drawable.drawableElectric, null)
        Kind.NATURAL_GAS -> context.resources.getDrawable(R.drawable.drawableNaturalGas, null)
    }
