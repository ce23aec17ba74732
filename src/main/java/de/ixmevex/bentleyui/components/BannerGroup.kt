/*
 * Declares an empty sealed base type, whose subclasses must live in this package and module.
 */
package de.ixmevex.bentleyui.components

sealed class BannerGroup
