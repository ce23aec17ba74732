/*
 * The images the scenario-selection background shows.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

enum class ScenarioImageType {
    PARKING_LOT,
    TRAJECTORIES
}
