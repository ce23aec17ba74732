/*
 * Declares an internal OpenLinkProvider object that adds no members of its own.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

internal object EmptyOpenLinkProvider : OpenLinkProvider
