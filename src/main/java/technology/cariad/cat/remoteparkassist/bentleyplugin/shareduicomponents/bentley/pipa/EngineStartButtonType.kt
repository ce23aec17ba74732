/*
 * The kind of engine the engine start button starts.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.pipa

enum class EngineStartButtonType {
    COMBUSTION,
    ELECTRIC
}
