/*
 * Which screen the combined scenario-selection and drive view model currently shows.
 */
package technology.cariad.cat.remoteparkassist.plugin.viewmodel

enum class ScreenType {
    SCENARIO_SELECTION,
    DRIVE
}
