/*
 * Wraps composable content in this theme. On every composition it first passes the dimensions and
 * spacings to RPATheme.setCustomDimensionsAndSpacings. It then supplies the color scheme,
 * dimensions, icons, spacings and typography through composition locals and runs the content
 * inside them. Spacings and typography come from getters that return one shared instance, so these
 * locals receive the same objects on each pass.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RPATheme
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.LocalRpaColorScheme
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.LocalRpaDimensions
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.LocalRpaIcons
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.LocalRpaSpacings
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.LocalRpaTypography

@Composable
fun BentleyRpaTheme(content: @Composable () -> Unit) {
    RPATheme.setCustomDimensionsAndSpacings(
        customDimensions = dimensions,
        customSpacings = getSpacings(),
    )
    // Only composables called inside this block read these values; code outside it still sees
    // whatever outer value or default those locals hold.
    CompositionLocalProvider(
        LocalRpaColorScheme provides colorScheme,
        LocalRpaDimensions provides dimensions,
        LocalRpaIcons provides icons,
        LocalRpaSpacings provides getSpacings(),
        LocalRpaTypography provides getTypography(),
    ) {
        content()
    }
}
