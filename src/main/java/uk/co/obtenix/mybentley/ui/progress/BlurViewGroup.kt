/*
 * Blurs a snapshot of a view group and lays it over the group as a tagged child view, then removes
 * it again. addBlurView captures the group with captureBitmap. It blurs the snapshot with
 * RenderEffect on Android 12 and later, or with blurBitmap's RenderScript path otherwise.
 * removeBlurView finds the overlay by the same tag.
 */
package uk.co.obtenix.mybentley.ui.progress

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.ViewGroup

object BlurViewGroup {
    /**
     * Runs ScriptIntrinsicBlur over the source into a new bitmap of the same size and config;
     * ScriptIntrinsicBlur accepts radii up to 25 only.
     */
    fun blurBitmap(context: Context, mBitmap: Bitmap, radius: Float): Bitmap? {
        val outBitmap = mBitmap.config?.run {
            Bitmap.createBitmap(mBitmap.width, mBitmap.height, this)
        }
        val renderScript = RenderScript.create(context)
        val blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))

        val tmpIn =
            Allocation.createFromBitmap(renderScript, mBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE)
        val tmpOut = Allocation.createFromBitmap(renderScript, outBitmap)
        //Set blur radius
        blurScript.setRadius(radius)
        blurScript.setInput(tmpIn)
        blurScript.forEach(tmpOut)
        // The result stays in the output allocation until it is copied back into the bitmap.
        tmpOut.copyTo(outBitmap)
        renderScript.destroy()
        return outBitmap
    }

    fun captureBitmap(view: View): Bitmap? {
        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight
        // Sizes are zero before the first layout pass, so nothing is captured then.
        if (measuredWidth <= 0 || measuredHeight <= 0) return null
        val bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        view.draw(canvas)
        return bmp
    }

    @SuppressLint("NewApi")
    fun addBlurView(viewToBlur: ViewGroup, context: Context, radius: Float) {
        val bmp = captureBitmap(viewToBlur)
        // The tag check stops repeated calls from stacking several overlays.
        if (bmp != null && viewToBlur.findViewWithTag<View?>("BLUR_VIEW") == null) {
            val blurView = View(context)
            blurView.tag = "BLUR_VIEW"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                blurView.apply {
                    background = BitmapDrawable(context.resources, bmp)
                    // Here the blur is applied at draw time to the sharp snapshot.
                    setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP))
                }
            else {
                val blurredBmp = blurBitmap(context, bmp, radius)
                blurView.background = BitmapDrawable(context.resources, blurredBmp)
            }
            // Index 1 puts the overlay above the first child and below every later one.
            viewToBlur.addView(blurView, 1)
        }
    }

    fun removeBlurView(viewToBlur: ViewGroup) =
        viewToBlur.findViewWithTag<View?>("BLUR_VIEW")?.let {
            viewToBlur.removeView(it)
        }
}
