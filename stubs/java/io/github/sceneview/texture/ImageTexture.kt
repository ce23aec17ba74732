/*
 * Stand-in for SceneView's ImageTexture (io.github.sceneview, not served; a renderer library):
 * only the bitmap loading the scene calls.
 */
package io.github.sceneview.texture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes

class ImageTexture {
    companion object {
        /** The decoded drawable, or null where it is no bitmap. */
        fun getBitmap(context: Context, @DrawableRes imageResId: Int): Bitmap? =
            BitmapFactory.decodeResource(context.resources, imageResId)
    }
}
