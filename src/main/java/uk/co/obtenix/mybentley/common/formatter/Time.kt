/*
 * Provides duration unit labels: Hour is always reported as the current unit, and every
 * DurationUnit maps to its localized string resource.
 */
package uk.co.obtenix.mybentley.common.formatter

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getString

public object Time : Measurement<DurationUnit> {

    override val currentUnit: DurationUnit
        get() = DurationUnit.Hour

    /**
     * The return type is declared nullable, but every branch here returns a resource string and
     * never null.
     */
    override fun getUnitLabel(unit: DurationUnit): String =
        when (unit) {
            DurationUnit.Week -> getString(R.string.unit_week)
            DurationUnit.Day -> getString(R.string.unit_day)
            DurationUnit.Hour -> getString(R.string.unit_hour)
            DurationUnit.Minute -> getString(R.string.unit_minute)
            DurationUnit.Second -> getString(R.string.unit_second)
            DurationUnit.Millisecond -> getString(R.string.unit_millisecond)
        }

}
