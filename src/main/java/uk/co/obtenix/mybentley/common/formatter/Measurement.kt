/*
 * Defines the contract shared by the Distance, EnergyConsumption, FuelConsumption and Pressure
 * objects: a label lookup for any unit and a current unit, which getCurrentUnitLabel combines. The
 * T : Any bound keeps the unit type non-null.
 */
package uk.co.obtenix.mybentley.common.formatter

/**
 * This interface defines the methods and properties for working with measurement units, 
 * specifically for [DistanceUnit], [EnergyConsumptionUnit], [FuelConsumptionUnit], and [PressureUnit].
 * It provides functionality to retrieve the current unit, its label, and a method to get the label for a given unit.
 *
 * @param T The type of the unit to be handled, must be one of the supported unit types.
 */
interface Measurement<T : Any> {

    /**
     * Retrieves the label of the specified unit.
     * This method should be implemented to return the appropriate label for a given unit.
     * 
     * @param unit The unit for which the label is to be retrieved.
     * @return The label (string) for the given unit.
     */
    fun getUnitLabel(unit: T): String

    /**
     * Gets the current unit for the measurement type.
     * This is a getter method that should be implemented to return the current unit being used 
     * (e.g., the current distance unit, fuel consumption unit, etc.).
     * 
     * @return The current unit of the type [T].
     */
    val currentUnit: T

    /**
     * Retrieves the label of the current unit.
     * It calls [getUnitLabel] with the current unit obtained from [getCurrentUnit].
     * 
     * @return The label (string) of the current unit.
     */
    fun getCurrentUnitLabel(): String {
        // Reads the current unit on each call, so the label follows a preference change; any
        // exception getUnitLabel throws for an unsupported unit passes through to the caller.
        return getUnitLabel(currentUnit)
    }
}
