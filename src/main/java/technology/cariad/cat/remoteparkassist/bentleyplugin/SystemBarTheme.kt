/*
 * How a park-assist screen styles the system bars: the default look, or the one of the drive screen.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin

enum class SystemBarTheme {
    Default,
    Drive
}
