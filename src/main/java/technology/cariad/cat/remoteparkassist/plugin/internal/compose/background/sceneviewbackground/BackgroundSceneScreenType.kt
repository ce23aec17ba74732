/*
 * Which screen the 3-D background is drawn for.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

enum class BackgroundSceneScreenType {
    SCENARIO_SELECTION,
    DRIVE,
    DRIVE_CORRECTION,
    OTHER
}
