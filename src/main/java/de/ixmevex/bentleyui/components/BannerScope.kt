/*
 * Wraps a single close-click callback that code given this scope can invoke.
 */
package de.ixmevex.bentleyui.components

class BannerScope(val onCloseClicked: () -> Unit)
