/*
 * Base for image configs that records the display's full pixel width and height once, at
 * construction.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

import android.content.Context

abstract class ImagesConfig(
    context: Context
) {

    val imageSize = ImageSizeInPx(
        width = context.resources.displayMetrics.widthPixels,
        height = context.resources.displayMetrics.heightPixels,
    )
}
