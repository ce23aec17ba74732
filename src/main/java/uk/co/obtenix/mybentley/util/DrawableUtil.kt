/*
 * Loads a drawable resource as a Bitmap, for places that need pixels rather than a Drawable (for
 * example a notification's large icon).
 */
package uk.co.obtenix.mybentley.util

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import uk.co.obtenix.mybentley.util.kotlin.drawableToBitmap

object DrawableUtil {

    /**
     * Null when the resource cannot be loaded; a vector drawable is drawn at its intrinsic size.
     */
    @JvmStatic
    fun loadDrawable(context: Context, @DrawableRes drawableId: Int): Bitmap? =
        ContextCompat.getDrawable(context, drawableId)?.drawableToBitmap()
}
