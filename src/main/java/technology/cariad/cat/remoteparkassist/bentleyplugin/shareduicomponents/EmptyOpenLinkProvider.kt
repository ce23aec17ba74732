/*
 * Declares a private OpenLinkProvider object that adds no members of its own.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

private object EmptyOpenLinkProvider : OpenLinkProvider
