/*
 * Builds the selectable rows of the units settings screen and writes the user's choice back into
 * the shared Preferences singleton. Each row pairs a label and a selection flag, both derived from
 * preference bindables, with an onSelect callback that points at a companion setter. The screen
 * reads the combined items list, and a tap runs a setter, which changes a preference that the
 * flags read. All state lives in Preferences, so the view model stores nothing but the
 * row lists. Several rows change meaning with the unit system: pressure rows read and write a
 * per-system preference, and fuel rows switch between calculation method and gallon type.
 */
package uk.co.obtenix.mybentley.settings.units.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.constantBindable
import de.ixmevex.bindables.derivedBindable
import technology.cariad.cat.utility.measurement.PressureUnit
import technology.cariad.cat.utility.measurement.TemperatureUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.ConsumptionCalculationMethod
import uk.co.obtenix.mybentley.common.formatter.GallonUnit
import uk.co.obtenix.mybentley.common.formatter.UnitSystem
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.util.kotlin.localizedString

/**
 * Takes no constructor parameters. Rows are built from localized strings and from preferences
 * reached through the singleton, so every instance reflects the same stored state.
 */
class UnitsDetailsViewModel : AndroidViewModel() {
    /**
     * Holds two rows, metric and imperial, under one title, and each flag tests one system value.
     * Like the other row getters, every read builds new row view models and bindables.
     * listOfNotNull keeps every row, since none is null.
     */
    private val unitSystemItems
        // region unit system
        get() = listOfNotNull(
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_unit_system_title),
                title = constantBindable(
                    value = localizedString(R.string.units_metric)
                ),
                isSelected = derivedBindable(
                    Preferences.measurementUnitSystem
                ) { isMetricSystem },
                onClick = ::setMetricSystem,
            ),
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_unit_system_title),
                title = constantBindable(
                    value = localizedString(R.string.units_imperial)
                ),
                isSelected = derivedBindable(
                    Preferences.measurementUnitSystem
                ) { isImperialSystem },
                onClick = ::setImperialSystem,
            ),
        )
    /**
     * Holds the Celsius and Fahrenheit rows. Each is selected by comparing the single stored
     * temperature unit with its own value, so choosing one clears the other.
     */
    private val temperatureUnitItems
        // region temperature unit
        get() = listOfNotNull(
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_temperature_title),
                title = constantBindable(
                    value = localizedString(R.string.units_celsius)
                ),
                isSelected = derivedBindable(
                    Preferences.measurementTemperatureUnit
                ) { isCelsius },
                onClick = ::setCelsius,
            ),
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_temperature_title),
                title = constantBindable(
                    value = localizedString(R.string.units_fahrenheit)
                ),
                isSelected = derivedBindable(
                    Preferences.measurementTemperatureUnit
                ) { isFahrenheit },
                onClick = ::setFahrenheit,
            ),
        )
    /**
     * Holds three pressure rows whose labels are PressureUnit text values rather than localized
     * strings. Each flag lists the metric pressure, imperial pressure and unit system bindables
     * because its lambda reads all three: the current system picks which pressure preference
     * counts.
     */
    private val pressureUnitItems
        // region pressure unit item
        get() = listOfNotNull(
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_pressure_title),
                title = constantBindable(
                    value = PressureUnit.BAR.value
                ),
                isSelected = derivedBindable(
                    Preferences.measurementPressureUnitMetric,
                    Preferences.measurementPressureUnitImperial,
                    Preferences.measurementUnitSystem,
                ) { isBarPressureUnit },
                onClick = ::setBarPressureUnit,
            ),
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_pressure_title),
                title = constantBindable(
                    value = PressureUnit.PSI.value
                ),
                isSelected = derivedBindable(
                    Preferences.measurementPressureUnitMetric,
                    Preferences.measurementPressureUnitImperial,
                    Preferences.measurementUnitSystem,
                ) { isPsiPressureUnit },
                onClick = ::setPsiPressureUnit,
            ),
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_pressure_title),
                title = constantBindable(
                    value = PressureUnit.KILOPASCAL.value
                ),
                isSelected = derivedBindable(
                    Preferences.measurementPressureUnitMetric,
                    Preferences.measurementPressureUnitImperial,
                    Preferences.measurementUnitSystem,
                ) { isKilopascalPressureUnit },
                onClick = ::setKilopascalPressureUnit,
            ),
        )

    /**
     * Holds the electric consumption rows. Their labels follow the unit system (metric or imperial
     * wording for the same method), while selection follows only the electric calculation method,
     * so switching system changes the wording but not which row is selected.
     */
    private val consumptionMethodItems
        // region consumption method
        get() = listOfNotNull(
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_electric_consumption_title),
                title = derivedBindable(
                    Preferences.measurementUnitSystem
                ) { getConsumptionMethodLabel() },
                isSelected = derivedBindable(
                    Preferences.measurementElectricConsumptionCalculationMethod
                ) { isConsumptionPerDistanceMethod },
                onClick = ::setConsumptionPerDistanceMethod,
            ),
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_electric_consumption_title),
                title = derivedBindable(
                    Preferences.measurementUnitSystem
                ) { getDistanceUnitLabel() },
                isSelected = derivedBindable(
                    Preferences.measurementElectricConsumptionCalculationMethod
                ) { isDistancePerConsumptionMethod },
                onClick = ::setDistancePerConsumptionMethod,
            ),
        )

    /**
     * Holds fuel rows whose meaning depends on the system: under METRIC they pick the fuel
     * calculation method, otherwise UK versus US gallon. Example: IMPERIAL with UK_GALLON selects
     * the first row whatever the fuel method is; after switching to METRIC, the fuel method
     * decides and the gallon unit is ignored.
     */
    private val consumptionUnitItems
        // region consumption unit
        get() = listOfNotNull(
            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_fuel_consumption_title),
                title = derivedBindable(
                    Preferences.measurementUnitSystem
                ) { getConsumptionUnitName() },
                isSelected = derivedBindable(
                    Preferences.measurementUnitSystem,
                    Preferences.measurementFuelConsumptionCalculationMethod,
                    Preferences.measurementGallonUnit,
                ) { isConsumptionPerDistanceUnit },
                onClick = ::setConsumptionPerDistanceOrUkGallon,
            ),

            UnitItemViewModel(
                sectionTitle = localizedString(R.string.units_fuel_consumption_title),
                title = derivedBindable(
                    Preferences.measurementUnitSystem
                ) { getConsumptionUnitLabel() },
                isSelected = derivedBindable(
                    Preferences.measurementUnitSystem,
                    Preferences.measurementFuelConsumptionCalculationMethod,
                    Preferences.measurementGallonUnit,
                ) { isDistancePerConsumptionOrUsGallon },
                onClick = ::setDistancePerConsumptionOrUsGallon,
            ),
        )

    /**
     * Exposes the list the screen binds to, computed from combineUnitItems.
     */
    val items: ValueBindable<List<UnitItemViewModel>> =
        computedBindable {
            combineUnitItems
        }

    /**
     * Fixes the on-screen order: unit system, electric method, fuel unit, pressure, then
     * temperature, eleven rows in all (2 + 2 + 2 + 3 + 2). Reordering here only moves rows,
     * because flags and setters do not depend on position.
     */
    private val combineUnitItems
        // region combined items
        get() = unitSystemItems +
                consumptionMethodItems +
                consumptionUnitItems +
                pressureUnitItems +
                temperatureUnitItems

    /**
     * Holds the flags and setters shared by every instance. They read and write
     * Preferences directly, and the rows use them as onSelect references or inside
     * derived bindables.
     */
    companion object {
        // region unit system
        private val isMetricSystem: Boolean
            get() =
                Preferences.measurementUnitSystem.value.let {
                    // Any system other than METRIC counts as not metric.
                    when (it) {
                        UnitSystem.METRIC -> true
                        else -> false
                    }
                }

        /**
         * Also copies the stored metric pressure unit into pressureUnitPreference, so that
         * preference takes the unit kept for the chosen system. Example: with metric BAR and
         * imperial PSI stored, choosing metric sets pressureUnitPreference to BAR.
         */
        private fun setMetricSystem() {
            Preferences.apply {
                measurementUnitSystem.value = UnitSystem.METRIC
                getPressureUnitPreference().value = measurementPressureUnitMetric.value
            }
        }

        /**
         * Any system other than IMPERIAL counts as not imperial.
         */
        private val isImperialSystem: Boolean
            get() =
                Preferences.measurementUnitSystem.value.let {
                    when (it) {
                        UnitSystem.IMPERIAL -> true
                        else -> false
                    }
                }

        /**
         * Mirrors setMetricSystem: switching to imperial copies the stored imperial pressure unit,
         * for example PSI, into pressureUnitPreference.
         */
        private fun setImperialSystem() {
            Preferences.apply {
                measurementUnitSystem.value = UnitSystem.IMPERIAL
                getPressureUnitPreference().value = measurementPressureUnitImperial.value
            }
        }

        // region temperature unit
        private val isCelsius: Boolean
            get() = Preferences.measurementTemperatureUnit.value == TemperatureUnit.CELSIUS

        /**
         * Overwrites the single temperature preference, which has no per-system copy.
         */
        private fun setCelsius() {
            Preferences.measurementTemperatureUnit.value = TemperatureUnit.CELSIUS
        }

        /**
         * Compares with FAHRENHEIT, while isCelsius makes the same check against CELSIUS for the
         * other row.
         */
        private val isFahrenheit: Boolean
            get() = Preferences.measurementTemperatureUnit.value == TemperatureUnit.FAHRENHEIT

        private fun setFahrenheit() {
            Preferences.measurementTemperatureUnit.value = TemperatureUnit.FAHRENHEIT
        }

        // region pressure unit
        private val isBarPressureUnit: Boolean
            get() = Preferences.measurementUnitSystem.value.let {
                // This when has no else branch, so it must cover every UnitSystem value. A new
                // system value would need a branch here and in every other pressure flag and
                // setter.
                when (it) {
                    UnitSystem.IMPERIAL -> {
                        Preferences.measurementPressureUnitImperial.value == PressureUnit.BAR
                    }

                    UnitSystem.METRIC -> {
                        Preferences.measurementPressureUnitMetric.value == PressureUnit.BAR
                    }
                }
            }

        /**
         * Writes BAR only into the current system's pressure preference and leaves the other
         * system's choice unchanged. For example, in METRIC the imperial value stays as it was.
         */
        private fun setBarPressureUnit() {
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.IMPERIAL -> {
                        Preferences.measurementPressureUnitImperial.value = PressureUnit.BAR
                    }

                    UnitSystem.METRIC -> {
                        Preferences.measurementPressureUnitMetric.value = PressureUnit.BAR
                    }
                }
            }
        }

        /**
         * Uses the same per-system lookup as isBarPressureUnit, compared with PSI. Example: in
         * IMPERIAL with imperial PSI and metric BAR, this row is selected and the bar row is not.
         */
        private val isPsiPressureUnit: Boolean
            get() = Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.IMPERIAL -> {
                        Preferences.measurementPressureUnitImperial.value == PressureUnit.PSI
                    }

                    UnitSystem.METRIC -> {
                        Preferences.measurementPressureUnitMetric.value == PressureUnit.PSI
                    }
                }
            }

        /**
         * Stores PSI for the current system only, so the metric and imperial pressure choices stay
         * independent.
         */
        private fun setPsiPressureUnit() {
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.IMPERIAL -> {
                        Preferences.measurementPressureUnitImperial.value = PressureUnit.PSI
                    }

                    UnitSystem.METRIC -> {
                        Preferences.measurementPressureUnitMetric.value = PressureUnit.PSI
                    }
                }
            }
        }

        /**
         * Uses the same per-system lookup as the bar and psi flags, compared with KILOPASCAL.
         */
        private val isKilopascalPressureUnit: Boolean
            get() = Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.IMPERIAL -> {
                        Preferences.measurementPressureUnitImperial.value == PressureUnit.KILOPASCAL
                    }

                    UnitSystem.METRIC -> {
                        Preferences.measurementPressureUnitMetric.value == PressureUnit.KILOPASCAL
                    }
                }
            }

        /**
         * Stores KILOPASCAL in the current system's pressure preference only.
         */
        private fun setKilopascalPressureUnit() {
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.IMPERIAL -> {
                        Preferences.measurementPressureUnitImperial.value =
                            PressureUnit.KILOPASCAL
                    }

                    UnitSystem.METRIC -> {
                        Preferences.measurementPressureUnitMetric.value =
                            PressureUnit.KILOPASCAL
                    }
                }
            }
        }

        // region consumption method
        private val isConsumptionPerDistanceMethod: Boolean
            get() = Preferences.measurementElectricConsumptionCalculationMethod.value.let {
                // Only CONSUMPTION_PER_DISTANCE selects this row; any other electric method leaves
                // it unselected.
                when (it) {
                    ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE -> true
                    else -> false
                }
            }

        /**
         * Writes only the electric method; the fuel calculation method is a separate preference
         * and stays unchanged.
         */
        private fun setConsumptionPerDistanceMethod() {
            Preferences.measurementElectricConsumptionCalculationMethod.value =
                ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE
        }

        /**
         * Gives the label of the per-distance electric row: metric wording under METRIC, imperial
         * wording for any other system.
         */
        private fun getConsumptionMethodLabel(): String =
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.METRIC -> localizedString(R.string.units_electric_consumption_per_distance_metric)
                    else -> localizedString(R.string.units_electric_consumption_per_distance_imperial)
                }
            }

        /**
         * Is true only when the electric method is DISTANCE_PER_CONSUMPTION, so it and
         * isConsumptionPerDistanceMethod are never both true.
         */
        private val isDistancePerConsumptionMethod: Boolean
            get() = Preferences.measurementElectricConsumptionCalculationMethod.value.let {
                when (it) {
                    ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION -> true
                    else -> false
                }
            }

        /**
         * Writes only the electric method, like setConsumptionPerDistanceMethod.
         */
        private fun setDistancePerConsumptionMethod() {
            Preferences.measurementElectricConsumptionCalculationMethod.value =
                ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION
        }

        /**
         * Gives the label of the distance-per-consumption electric row, switching wording the same
         * way as getConsumptionMethodLabel.
         */
        private fun getDistanceUnitLabel(): String =
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.METRIC -> localizedString(R.string.units_electric_distance_per_consumption_metric)
                    else -> localizedString(R.string.units_electric_distance_per_consumption_imperial)
                }
            }

        // region consumption unit
        private val isDistancePerConsumptionOrUsGallon: Boolean
            get() =
                (Preferences.measurementUnitSystem.value == UnitSystem.METRIC &&
                        Preferences.measurementFuelConsumptionCalculationMethod.value == ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION) ||
                        (Preferences.measurementUnitSystem.value == UnitSystem.IMPERIAL &&
                                Preferences.measurementGallonUnit.value == GallonUnit.US_GALLON)

        /**
         * Under METRIC, sets the fuel method to distance per consumption; for any other system,
         * sets the gallon unit to US instead. This matches the second fuel row's two meanings.
         * Example: a tap in IMPERIAL stores US_GALLON and leaves the fuel method unchanged.
         */
        private fun setDistancePerConsumptionOrUsGallon() {
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.METRIC ->
                        Preferences.measurementFuelConsumptionCalculationMethod.value =
                            ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION

                    else -> Preferences.measurementGallonUnit.value = GallonUnit.US_GALLON
                }
            }
        }

        /**
         * Is true in METRIC when the fuel method is consumption per distance, or in IMPERIAL when
         * the gallon unit is UK. Each half tests the system itself, so the value stored for the
         * other system never counts.
         */
        private val isConsumptionPerDistanceUnit: Boolean
            get() = (Preferences.measurementUnitSystem.value == UnitSystem.METRIC &&
                    Preferences.measurementFuelConsumptionCalculationMethod.value == ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE) ||
                    (Preferences.measurementUnitSystem.value == UnitSystem.IMPERIAL &&
                            Preferences.measurementGallonUnit.value == GallonUnit.UK_GALLON)

        /**
         * Handles the first fuel row as the counterpart of setDistancePerConsumptionOrUsGallon:
         * METRIC stores consumption per distance, and any other system stores UK_GALLON.
         */
        private fun setConsumptionPerDistanceOrUkGallon() {
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.METRIC ->
                        Preferences.measurementFuelConsumptionCalculationMethod.value =
                            ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE

                    else -> Preferences.measurementGallonUnit.value = GallonUnit.UK_GALLON
                }
            }
        }

        /**
         * Gives the label of the first fuel row: the metric per-distance unit under METRIC,
         * otherwise the UK gallon text, matching what setConsumptionPerDistanceOrUkGallon writes.
         */
        private fun getConsumptionUnitName(): String =
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.METRIC -> localizedString(R.string.units_fuel_consumption_per_distance_metric)
                    else -> localizedString(R.string.units_fuel_uk_gallon)
                }
            }

        /**
         * Gives the label of the second fuel row: the metric distance-per-consumption unit under
         * METRIC, otherwise the US gallon text, matching setDistancePerConsumptionOrUsGallon.
         */
        private fun getConsumptionUnitLabel(): String =
            Preferences.measurementUnitSystem.value.let {
                when (it) {
                    UnitSystem.METRIC -> localizedString(R.string.units_fuel_distance_per_consumption_metric)
                    else -> localizedString(R.string.units_fuel_us_gallon)
                }
            }
    }
}
