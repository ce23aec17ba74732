/*
 * Alpha contract shared by both themes; it exposes only MediumAlpha.
 */
package de.ixmevex.bentleyui.theme

interface BentleySemanticAlphas {
    val MediumAlpha: Float
}
