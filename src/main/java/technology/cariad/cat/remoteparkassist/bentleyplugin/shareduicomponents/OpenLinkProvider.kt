/*
 * Declares an empty interface, the type supplied through LocalOpenLinkProvider.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

interface OpenLinkProvider
