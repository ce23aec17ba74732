/*
 * An empty base whose companion carries the icon resource extension properties.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

abstract class BentleyRpaIcon {
    companion object
}
