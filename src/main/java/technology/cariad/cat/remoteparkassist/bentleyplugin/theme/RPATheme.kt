/*
 * Holds theme values: dimensions and spacings are set once through setCustomDimensionsAndSpacings,
 * and the colour scheme is read from LocalRpaColorScheme during composition.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.runtime.Composable

object RPATheme {

    /**
     * Reading this before setCustomDimensionsAndSpacings throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dimensions: RpaDimensions
        private set

    lateinit var spacings: RpaSpacings
        private set

    val colorScheme: RpaColorScheme
        @Composable get() = LocalRpaColorScheme.current

    fun setCustomDimensionsAndSpacings(
        customDimensions: RpaDimensions,
        customSpacings: RpaSpacings
    ) {
        dimensions = customDimensions
        spacings = customSpacings
    }
}
