/*
 * Extension members on VSRRangeViewModel.Kind that map each range kind to its localized title and
 * its drawable icon. Both when expressions are exhaustive with no else branch, so a new Kind will
 * not compile until it gets entries here.
 */
package uk.co.obtenix.mybentley.vsr.ui.viewmodel

import android.content.Context
import android.graphics.drawable.Drawable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vsr.ui.viewmodel.VSRRangeViewModel.Kind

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
