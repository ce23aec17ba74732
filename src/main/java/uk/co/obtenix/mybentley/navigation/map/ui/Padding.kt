/*
 * Pixel insets for the four sides, as produced by computePadding.
 */
package uk.co.obtenix.mybentley.navigation.map.ui

data class Padding(val left: Int, val top: Int, val right: Int, val bottom: Int)
